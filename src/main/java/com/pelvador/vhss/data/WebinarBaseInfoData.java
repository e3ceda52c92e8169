package com.pelvador.vhss.data;

import java.io.Serializable;

/**
 * A webinar's settings as the create screen edits them.
 */
public class WebinarBaseInfoData implements Serializable {
    /**
     * Serializable, so every field added here must be serializable too.
     */
    public String id;
    public String img_url;
    public String subject;
    public String start_time;
    public String introduction;
    /**
     * 0 free, 1 password, 2 white list, 3 paid, 4 invite code, 5 sign-up form, 6 paid or code.
     */
    public String verify;
    /**
     * fee and password come back empty when asked with flag "1".
     */
    public String fee;
    public String password;
    /**
     * 1 audio, 2 video, 3 interactive.
     */
    public String webinar_type;
    public int hide_watch;
    public int auto_record;
    /**
     * 0 portrait, 1 landscape.
     */
    public int webinar_show_type;
}
