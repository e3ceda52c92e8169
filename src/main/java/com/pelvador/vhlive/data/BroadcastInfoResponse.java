/*
 * Holds one activity's data as flat properties plus a nested permission tree (PermissionBean, then
 * GuestBean, then MembersManagerBean), in the shape fastjson reads and writes. Each getter and
 * setter keeps the snake_case spelling after get/set, so each property's JSON key is its field
 * name. Every nested class also implements Serializable, so Java serialization works on the whole
 * tree. toString emits this JSON, which CreateSettingManger.saveToLocal stores and
 * CreateSettingManger.getFromLocal parses back into this class.
 */
package com.pelvador.vhlive.data;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * @Description: 发起直播 创建活动。活动信息
 */
public class BroadcastInfoResponse implements Serializable {
    /*
     *  "vss_id": 视频流id
     *  "vss_token": 视频流密钥
     *  "visit_people_id": 访客id
     *  "visit_people_nick": 访客昵称
     *  "visit_people_icon": 访客头像
     *  "webinar_guest_password": 嘉宾密码
     *  "webinar_fee": 付费
     *  "webinar_id": 活动Id
     *  "webinar_title": 活动标题
     *  "webinar_introduction": 活动简介
     *  "webinar_start_time": 开始时间
     *  "webinar_img": 活动图片
     *  "webinar_user_nick": 创建者昵称
     *  "webinar_user_icon": 创建者头像
     *  "webinar_layout": 活动房间类型
     *  "webinar_show_type": 显示类型
     *  "webinar_verify": 验证
     *  "is_show_online_count": 是否显示在线人数
     *  "is_auto_record"
     **/

    private String vss_token;
    /**
     * A key missing from the parsed JSON leaves its String property null, so callers reading any
     * of these must allow for null.
     */
    private String vss_id;
    private String visit_people_id;
    private String visit_people_nick;
    private String visit_people_icon;
    private String webinar_guest_password;
    private String webinar_fee;
    private String webinar_id;
    private String webinar_title;
    private String webinar_introduction;
    private String webinar_start_time;
    private String webinar_img;
    private String webinar_user_nick;
    private String webinar_user_icon;
    private String webinar_layout;
    /**
     * Starts at -1 rather than the int default 0, so an instance whose JSON had no
     * webinar_show_type key can be told apart from one where the value was 0.
     */
    private int webinar_show_type=-1;
    private String webinar_verify;
    /**
     * Stays 0 when the key is absent, so absence and an explicit 0 look the same here, unlike
     * webinar_show_type.
     */
    private int is_show_online_count;
    private int is_auto_record;
    /**
     * Nested object read from the permission key; it is null when that key is absent, so a chain
     * like getPermission().getGuest().getMembers_manager() needs a null check at each step.
     */
    private PermissionBean permission;
    /**
     * Has a getter and setter like the other properties, so it is both read from and written to
     * JSON under guest_token.
     */
    private String guest_token;

    public String getGuest_token() {
        return guest_token;
    }

    public void setGuest_token(String guest_token) {
        this.guest_token = guest_token;
    }

    public String getWebinar_fee() {
        return webinar_fee;
    }

    public void setWebinar_fee(String webinar_fee) {
        this.webinar_fee = webinar_fee;
    }

    public String getWebinar_guest_password() {
        return webinar_guest_password;
    }

    public void setWebinar_guest_password(String webinar_guest_password) {
        this.webinar_guest_password = webinar_guest_password;
    }

    public String getWebinar_id() {
        return webinar_id;
    }

    public void setWebinar_id(String webinar_id) {
        this.webinar_id = webinar_id;
    }

    public String getWebinar_layout() {
        return webinar_layout;
    }

    public void setWebinar_layout(String webinar_layout) {
        this.webinar_layout = webinar_layout;
    }

    public String getWebinar_title() {
        return webinar_title;
    }

    public void setWebinar_title(String webinar_title) {
        this.webinar_title = webinar_title;
    }

    public String getWebinar_introduction() {
        return webinar_introduction;
    }

    public void setWebinar_introduction(String webinar_introduction) {
        this.webinar_introduction = webinar_introduction;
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

    public String getWebinar_user_icon() {
        return webinar_user_icon;
    }

    public void setWebinar_user_icon(String webinar_user_icon) {
        this.webinar_user_icon = webinar_user_icon;
    }

    /**
     * Returns -1 when no value was ever set or parsed.
     */
    public int getWebinar_show_type() {
        return webinar_show_type;
    }

    public void setWebinar_show_type(int webinar_show_type) {
        this.webinar_show_type = webinar_show_type;
    }

    public String getWebinar_verify() {
        return webinar_verify;
    }

    public void setWebinar_verify(String webinar_verify) {
        this.webinar_verify = webinar_verify;
    }

    public int getIs_show_online_count() {
        return is_show_online_count;
    }

    public void setIs_show_online_count(int is_show_online_count) {
        this.is_show_online_count = is_show_online_count;
    }

    public int getIs_auto_record() {
        return is_auto_record;
    }

    public void setIs_auto_record(int is_auto_record) {
        this.is_auto_record = is_auto_record;
    }

    /**
     * toString serializes through getters like this one, so a property only appears in the stored
     * JSON while it keeps a public getter.
     */
    public String getVss_token() {
        return vss_token;
    }

    public void setVss_token(String vss_token) {
        this.vss_token = vss_token;
    }

    public String getVss_id() {
        return vss_id;
    }

    public void setVss_id(String vss_id) {
        this.vss_id = vss_id;
    }

    public String getVisit_people_id() {
        return visit_people_id;
    }

    public void setVisit_people_id(String visit_people_id) {
        this.visit_people_id = visit_people_id;
    }

    public String getVisit_people_icon() {
        return visit_people_icon;
    }

    public void setVisit_people_icon(String visit_people_icon) {
        this.visit_people_icon = visit_people_icon;
    }

    public String getVisit_people_nick() {
        return visit_people_nick;
    }

    public void setVisit_people_nick(String visit_people_nick) {
        this.visit_people_nick = visit_people_nick;
    }

    public PermissionBean getPermission() {
        return permission;
    }

    public void setPermission(PermissionBean permission) {
        this.permission = permission;
    }

    /**
     * Only wraps guest; Java serialization of it works because GuestBean and the
     * MembersManagerBean inside it are Serializable too.
     */
    public static class PermissionBean implements Serializable {
        private GuestBean guest;

        public GuestBean getGuest() {
            return guest;
        }

        public void setGuest(GuestBean guest) {
            this.guest = guest;
        }

        public static class GuestBean implements Serializable {
            private MembersManagerBean members_manager;

            public MembersManagerBean getMembers_manager() {
                return members_manager;
            }

            public void setMembers_manager(MembersManagerBean members_manager) {
                this.members_manager = members_manager;
            }

            /**
             * Leaf of the permission tree: a label string and an int check, with check left at 0
             * when its key is absent.
             */
            public static class MembersManagerBean implements Serializable{
                private String label;
                private int check;

                public String getLabel() {
                    return label;
                }

                public void setLabel(String label) {
                    this.label = label;
                }

                public int getCheck() {
                    return check;
                }

                public void setCheck(int check) {
                    this.check = check;
                }
            }
        }
    }

    /**
     * Produces fastjson JSON from the getters instead of debug text;
     * CreateSettingManger.saveToLocal persists exactly this output, so changing it changes the
     * stored format and what getFromLocal can parse back.
     */
    @Override
    @NonNull
    public String toString(){
        // With fastjson's default settings, null properties are left out, so parsing this string
        // gives null for them again.
        return JSON.toJSONString(this);
    }
}
