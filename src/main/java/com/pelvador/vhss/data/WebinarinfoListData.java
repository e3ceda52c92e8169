package com.pelvador.vhss.data;

import java.util.List;

/**
 * One page of a host's webinars.
 */
public class WebinarinfoListData {
    public int total;
    public List<ListBean> list;

    public static class ListBean {
        public String webinar_id;
        public String subject;
        public String start_time;
        public String img_url;
        /**
         * 1 audio, 2 video, 3 interactive.
         */
        public String webinar_type;
        /**
         * 1 live, 2 preview, 3 ended, 4 on demand, 5 replay.
         */
        public int webinar_state;
        /**
         * "3" for a webinar of the new version.
         */
        public String is_new_version;
        /**
         * 1 when role invites are on, as in PrivilegeInfoData.
         */
        public int is_privilege;
        public String share_link;
    }
}
