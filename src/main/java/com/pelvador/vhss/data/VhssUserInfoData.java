package com.pelvador.vhss.data;

/**
 * The user a login answers with.
 */
public class VhssUserInfoData {
    public String user_id;
    public String nick_name;
    public String avatar;
    public String phone;
    /**
     * After login this becomes the token that every later request carries.
     */
    public String o_token;
    public String is_jump_hd;
    public String is_new_regist;
}
