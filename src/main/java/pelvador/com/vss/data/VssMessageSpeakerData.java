/*
 * Carries one message as ten independent string fields. Each field has a plain getter and setter,
 * with no validation, defaults or links between fields, so anything the source leaves unset stays
 * null.
 */
package pelvador.com.vss.data;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so changing the field set breaks reading back
 * previously serialized copies.
 */
public class VssMessageSpeakerData implements Serializable {

    /**
     * Stored exactly as given, with no restriction to known values, so code that branches on it
     * must handle unexpected text and null.
     */
    private String type;
    private String room_join_id;
    private String nick_name;
    private String room_role;
    private String prohibit_speak;
    private String kicked_out;
    private String device_type;
    private String device_status;
    private String avatar;
    /**
     * Kept separate from room_join_id, and this class never relates the two; callers decide which
     * one a message refers to.
     */
    private String target_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoom_join_id() {
        return room_join_id;
    }

    public void setRoom_join_id(String room_join_id) {
        this.room_join_id = room_join_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getRoom_role() {
        return room_role;
    }

    public void setRoom_role(String room_role) {
        this.room_role = room_role;
    }

    public String getProhibit_speak() {
        return prohibit_speak;
    }

    public void setProhibit_speak(String prohibit_speak) {
        this.prohibit_speak = prohibit_speak;
    }

    public String getKicked_out() {
        return kicked_out;
    }

    public void setKicked_out(String kicked_out) {
        this.kicked_out = kicked_out;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_status() {
        return device_status;
    }

    public void setDevice_status(String device_status) {
        this.device_status = device_status;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }
}
