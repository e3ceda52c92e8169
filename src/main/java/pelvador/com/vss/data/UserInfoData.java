/*
 * A plain holder for the user who enters a room, built either empty and then filled by setters or
 * in one call by the seven-argument constructor. Every field is a string, codes included, and
 * nothing here checks their values.
 */
package pelvador.com.vss.data;

/**
 * The one who enters a room: role "1" host, "4" guest; device_type "3" app; is_banned "1" muted.
 */
public class UserInfoData {
    private String third_party_user_id;
    private String nick_name;
    private String avatar;
    private String role_name;
    private String device_type;
    private String device_status;
    private String is_banned;

    /**
     * Leaves every field null until a setter fills it.
     */
    public UserInfoData() {
    }

    /**
     * The arguments go in field order. Server.guest, for example, passes the guest's id, their
     * name, an empty avatar, role "4", device type "1", device status "1" and is_banned "0", so
     * the guest enters as a guest who is not muted.
     */
    public UserInfoData(String third_party_user_id, String nick_name, String avatar, String role_name,
                        String device_type, String device_status, String is_banned) {
        this.third_party_user_id = third_party_user_id;
        this.nick_name = nick_name;
        this.avatar = avatar;
        this.role_name = role_name;
        this.device_type = device_type;
        this.device_status = device_status;
        this.is_banned = is_banned;
    }

    public String getThird_party_user_id() {
        return third_party_user_id;
    }

    public void setThird_party_user_id(String third_party_user_id) {
        this.third_party_user_id = third_party_user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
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

    public String getIs_banned() {
        return is_banned;
    }

    public void setIs_banned(String is_banned) {
        this.is_banned = is_banned;
    }
}
