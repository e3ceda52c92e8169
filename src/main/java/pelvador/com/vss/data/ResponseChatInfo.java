/*
 * Holds one chat message: the sender's nickname, avatar and role, its time string and a context
 * object, as getter and setter pairs that a JSON mapper can fill. ContextBean, as shown, has no
 * fields of its own and only nests the AtListBean type for someone named in the message.
 */
package pelvador.com.vss.data;

/**
 * A chat message as the chat list gives it.
 */
public class ResponseChatInfo {
    private String nickname;
    private String avatar;
    private String role_name;
    /**
     * Kept as the string the reply gives; nothing here parses it.
     */
    private String date_time;
    private ContextBean context;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public ContextBean getContext() {
        return context;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    /**
     * Static nested classes, so a mapper can create them without an outer ResponseChatInfo.
     */
    public static class ContextBean {
        /**
         * One who is named (@) in the message.
         */
        public static class AtListBean {
            private String nickName;
            private String third_party_user_id;

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getThird_party_user_id() {
                return third_party_user_id;
            }

            public void setThird_party_user_id(String third_party_user_id) {
                this.third_party_user_id = third_party_user_id;
            }
        }
    }
}
