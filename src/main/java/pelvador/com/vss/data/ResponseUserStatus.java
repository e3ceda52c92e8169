/*
 * Holds two string flags, stored and returned unchanged; being Serializable lets it travel inside
 * a serialized ResponseRoomInfo.
 */
package pelvador.com.vss.data;

import java.io.Serializable;

/**
 * The room state of the one who entered it.
 */
public class ResponseUserStatus implements Serializable {
    /**
     * A string, not a boolean, so any test must compare the text itself.
     */
    private String is_banned;
    private String device_status;

    public String getIs_banned() {
        return is_banned;
    }

    public void setIs_banned(String is_banned) {
        this.is_banned = is_banned;
    }

    public String getDevice_status() {
        return device_status;
    }

    public void setDevice_status(String device_status) {
        this.device_status = device_status;
    }
}
