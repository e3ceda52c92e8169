/*
 * Holds the create and update form as strings. ActivityNetworkRequest.form turns each field into a
 * form entry through fastjson, and fields left null are not sent.
 */
package com.pelvador.vhss.params;

/**
 * The form of createWebinar and updateWebinar.
 */
public class CreateWebinarParams {
    public String webinar_id;
    public String img_url;
    public String subject;
    public String start_time;
    public String introduction;
    public String verify;
    public String fee;
    public String password;
    public String webinar_type;
    public String hide_watch;
    public String auto_record;
    public String webinar_show_type;
}
