package com.pelvador.vhlive.widget.emoji;

/**
 * The one a chat message answers, if any.
 */
public class InputUser {
    public String userId;
    public String nickName;

    /**
     * Both values are stored as given; either may be null.
     */
    public InputUser(String userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }
}
