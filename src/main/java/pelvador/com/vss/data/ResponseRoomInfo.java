/*
 * A plain holder for the entered room, read and written only through getters and setters that
 * check nothing. BasePresenter keeps one in a static field, so every presenter sees the same room.
 * Until the attribute and user status requests have set them, those two fields are null while the
 * others may already be filled.
 */
package pelvador.com.vss.data;

import java.io.Serializable;

/**
 * A room as room/get gives it to the one who enters: the IM channel, the interactive room and the entrant's ids and role; the attributes and user status are filled from their own requests.
 */
public class ResponseRoomInfo implements Serializable {
    private String room_id;
    private String channel_id;
    private String inav_id;
    /**
     * Stored as given; nothing here hides or clears the token, so whatever serializes this object
     * carries it too.
     */
    private String paas_access_token;
    private String third_party_user_id;
    private String role_name;
    private String account_id;
    private String nick_name;
    private ResponseAttributes attributes;
    /**
     * Java serialization needs every non-null field value to be Serializable; ResponseUserStatus
     * is, so this field does not stop the room from being serialized.
     */
    private ResponseUserStatus userStatus;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getInav_id() {
        return inav_id;
    }

    public void setInav_id(String inav_id) {
        this.inav_id = inav_id;
    }

    public String getPaas_access_token() {
        return paas_access_token;
    }

    public void setPaas_access_token(String paas_access_token) {
        this.paas_access_token = paas_access_token;
    }

    public String getThird_party_user_id() {
        return third_party_user_id;
    }

    public void setThird_party_user_id(String third_party_user_id) {
        this.third_party_user_id = third_party_user_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public ResponseAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(ResponseAttributes attributes) {
        this.attributes = attributes;
    }

    public ResponseUserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(ResponseUserStatus userStatus) {
        this.userStatus = userStatus;
    }
}
