/*
 * A plain bean holding the logged-in user. UserManger stores it with fastjson and reads it back,
 * so the fields keep the underscored names of the JSON. Every field is a String, flags included.
 * UserManger.JumpNew reads is_jump_hd, and a value of "1" counts as true.
 */
package com.pelvador.vhlive.data;

/**
 * The logged-in host, as the login replies give it and UserManger stores it.
 */
public class UserResponse {
    private String user_id;
    private String nick_name;
    private String avatar;
    /**
     * AppConstants.getRequestBody sends this value, when it is non-empty, as the "token" form
     * field.
     */
    private String token;
    private String phone;
    /**
     * "1" makes UserManger.JumpNew return true; any other value, or none, makes it false.
     */
    private String is_jump_hd;
    private String is_new_regist;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setnick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIs_jump_hd() {
        return is_jump_hd;
    }

    public void setIs_jump_hd(String is_jump_hd) {
        this.is_jump_hd = is_jump_hd;
    }

    public String getIs_new_regist() {
        return is_new_regist;
    }

    public void setIs_new_regist(String is_new_regist) {
        this.is_new_regist = is_new_regist;
    }
}
