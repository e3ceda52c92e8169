/*
 * Holds the reply of ActivityNetworkRequest.getLiveInfo as public fields that fastjson fills.
 * Nested beans group the webinar and its owner, the interactive room, the joining user's identity
 * and role, the push address and the room tool status. Every class is Serializable, so the whole
 * object can be put in an Intent or Bundle.
 */
package com.pelvador.vhss.data;

import java.io.Serializable;

/**
 * What a room needs to know of a webinar, for its host or a guest: the webinar, the interactive
 * room, the one who joins, and the room's tool switches.
 */
public class WebinarInfoData implements Serializable {
    public WebinarBean webinar;
    public InteractBean interact;
    public JoinInfoBean join_info;
    public RoomToolsStatusBean roomToolsStatusData;
    /**
     * Where the host pushes the live.
     */
    public PushBean push;

    public WebinarBean getWebinar() {
        return webinar;
    }

    public InteractBean getInteract() {
        return interact;
    }

    public JoinInfoBean getJoin_info() {
        return join_info;
    }

    public static class WebinarBean implements Serializable {
        public String id;
        public String subject;
        public String type;
        public UserInfoBean userinfo;
    }

    public static class UserInfoBean implements Serializable {
        public String user_id;
        public String nickname;
        public String avatar;
    }

    /**
     * getLiveInfo copies paas_access_token into NetworkRequest.accessToken, which later requests
     * send as access_token. A reply without interact leaves the earlier token in place.
     */
    public static class InteractBean implements Serializable {
        public String room_id;
        public String channel_id;
        public String inav_id;
        public String paas_access_token;

        public String getChannel_id() {
            return channel_id;
        }

        public String getInav_id() {
            return inav_id;
        }

        public String getPaas_access_token() {
            return paas_access_token;
        }
    }

    public static class JoinInfoBean implements Serializable {
        public String third_party_user_id;
        public String nickname;
        public String avatar;
        public String role_name;
        public int is_gag;

        public String getThird_party_user_id() {
            return third_party_user_id;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Returns avatar; the getter's name lacks the final r.
         */
        public String getAvata() {
            return avatar;
        }

        public String getRole_name() {
            return role_name;
        }

        public int getIs_gag() {
            return is_gag;
        }
    }

    public static class PushBean implements Serializable {
        public String url;
        public String stream_name;
    }

    public static class RoomToolsStatusBean implements Serializable {
        public String doc_permission;
    }
}
