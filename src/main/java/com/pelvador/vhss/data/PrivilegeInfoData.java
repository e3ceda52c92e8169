package com.pelvador.vhss.data;

/**
 * A webinar's role invites: whether they are on, and the guest's and assistant's cards.
 */
public class PrivilegeInfoData {
    /**
     * 1 when the invites are on; setPrivilegeOpen writes the same field.
     */
    public int is_privilege;
    public String webinar_id;
    public String subject;
    public String nick_name;
    public String start_time;
    public String guest_password;
    public String assistant_password;
    public String guest_join_link;
    public String join_link;
    public PermissionData permission_data;

    /**
     * Left untyped, so each card keeps whatever JSON shape the reply has.
     */
    public static class PermissionData {
        public Object guest;
        public Object assistant;
    }
}
