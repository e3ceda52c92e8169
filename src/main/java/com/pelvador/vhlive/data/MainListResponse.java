/*
 * Models one page of a list response: paging data in PageBean and the items as WebinarListBean.
 * Every property is a private field with a plain getter and setter named after its snake_case key.
 * Nothing is validated or derived, and values are held exactly as set.
 */
package com.pelvador.vhlive.data;

import java.util.List;

/**
 * @Description: 主页获取的列表
 */
public class MainListResponse {
    private PageBean page;
    /**
     * Null until set, so callers iterating it must check for null as well as for an empty list.
     */
    private List<WebinarListBean> webinar_list;

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public List<WebinarListBean> getWebinar_list() {
        return webinar_list;
    }

    public void setWebinar_list(List<WebinarListBean> webinar_list) {
        this.webinar_list = webinar_list;
    }

    public static class PageBean {
        /**
         * Both counts are ints that read as 0 when never set.
         */
        private int total;
        /**
         * Kept as an int under this exact name; renaming the field or its accessors would change
         * which key it binds to.
         */
        private int hax_next;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getHax_next() {
            return hax_next;
        }

        public void setHax_next(int hax_next) {
            this.hax_next = hax_next;
        }
    }

    /**
     * One list entry; ids, start time and image are held as plain text, so any parsing of them
     * happens outside this class.
     */
    public static class WebinarListBean {
        /**
         * Status kept as a raw int; this class never interprets its codes, and 0 is also what an
         * unset instance reports.
         */
        private int webinar_status;
        private String webinar_user_nick;
        private String webinar_img;
        private String webinar_start_time;
        private String webinar_title;
        private String webinar_id;
        private String webinar_layout;
        /**
         * An int rather than a boolean, so an unset value reads as 0.
         */
        private int webinar_is_privilege;
        private String share_link;
        private String author_people_icon;

        /**
         * The accessors are declared in a different order from the fields; only their names matter
         * for binding.
         */
        public String getShare_link() {
            return share_link;
        }

        public void setShare_link(String share_link) {
            this.share_link = share_link;
        }

        public String getWebinar_layout() {
            return webinar_layout;
        }

        public void setWebinar_layout(String webinar_layout) {
            this.webinar_layout = webinar_layout;
        }

        public String getWebinar_id() {
            return webinar_id;
        }

        public void setWebinar_id(String webinar_id) {
            this.webinar_id = webinar_id;
        }

        public String getWebinar_title() {
            return webinar_title;
        }

        public void setWebinar_title(String webinar_title) {
            this.webinar_title = webinar_title;
        }

        public String getWebinar_start_time() {
            return webinar_start_time;
        }

        public void setWebinar_start_time(String webinar_start_time) {
            this.webinar_start_time = webinar_start_time;
        }

        public String getWebinar_img() {
            return webinar_img;
        }

        public void setWebinar_img(String webinar_img) {
            this.webinar_img = webinar_img;
        }

        public String getWebinar_user_nick() {
            return webinar_user_nick;
        }

        public void setWebinar_user_nick(String webinar_user_nick) {
            this.webinar_user_nick = webinar_user_nick;
        }

        public int getWebinar_status() {
            return webinar_status;
        }

        public void setWebinar_status(int webinar_status) {
            this.webinar_status = webinar_status;
        }

        public int getWebinar_is_privilege() {
            return webinar_is_privilege;
        }

        public void setWebinar_is_privilege(int webinar_is_privilege) {
            this.webinar_is_privilege = webinar_is_privilege;
        }

        public String getAuthor_people_icon(){
            return author_people_icon;
        }

        public void setAuthor_people_icon(String author_people_icon){
            this.author_people_icon = author_people_icon;
        }
    }
}
