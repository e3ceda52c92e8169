/*
 * Holds an is_privilege int plus two optional nested records, GuestBean and AssistantBean. The two
 * records share the same shape except for the password property, guest_password versus
 * assistant_password. Every property is a private field with a plain getter and setter, and
 * nothing is computed or checked.
 */
package com.pelvador.vhlive.data;

/**
 * @Description: 连接信息。
 */
public class RoleResponse {
    /**
     * Reads 0 when never set, so an unset instance looks the same as one given 0.
     */
    private int is_privilege;
    /**
     * guest and assistant can each be null independently, so check each before reading its fields.
     */
    private GuestBean guest;
    private AssistantBean assistant;

    public int getIs_privilege() {
        return is_privilege;
    }

    public void setIs_privilege(int is_privilege) {
        this.is_privilege = is_privilege;
    }

    public GuestBean getGuest() {
        return guest;
    }

    public void setGuest(GuestBean guest) {
        this.guest = guest;
    }

    public AssistantBean getAssistant() {
        return assistant;
    }

    public void setAssistant(AssistantBean assistant) {
        this.assistant = assistant;
    }

    /**
     * Six string properties; webinar_id and start_time are kept as text, so comparing or ordering
     * them needs conversion outside this class.
     */
    public static class GuestBean {
        private String nick_name;
        private String subject;
        private String webinar_id;
        private String start_time;
        private String guest_password;
        /**
         * join_link is held as given; nothing here checks that it is a well-formed link.
         */
        private String join_link;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getWebinar_id() {
            return webinar_id;
        }

        public void setWebinar_id(String webinar_id) {
            this.webinar_id = webinar_id;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getGuest_password() {
            return guest_password;
        }

        public void setGuest_password(String guest_password) {
            this.guest_password = guest_password;
        }

        public String getJoin_link() {
            return join_link;
        }

        public void setJoin_link(String join_link) {
            this.join_link = join_link;
        }
    }

    /**
     * Mirrors GuestBean field for field but is a separate class, so code handling both roles
     * cannot share one type and must read the password through getAssistant_password instead of
     * getGuest_password.
     */
    public static class AssistantBean {
        private String nick_name;
        private String subject;
        private String webinar_id;
        private String start_time;
        /**
         * The only field name that differs from GuestBean; a key spelled guest_password does not
         * bind here.
         */
        private String assistant_password;
        private String join_link;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getWebinar_id() {
            return webinar_id;
        }

        public void setWebinar_id(String webinar_id) {
            this.webinar_id = webinar_id;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getAssistant_password() {
            return assistant_password;
        }

        public void setAssistant_password(String assistant_password) {
            this.assistant_password = assistant_password;
        }

        public String getJoin_link() {
            return join_link;
        }

        public void setJoin_link(String join_link) {
            this.join_link = join_link;
        }
    }
}
