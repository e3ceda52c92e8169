/*
 * Part of the server replacement (see ApiServer): the room API of the old version (the vss SDK,
 * under /vss/), and the old app API's live switch and user list. Its rooms are the same
 * interactive rooms and IM channels as the new version's.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class VssApi {
    private static final List<Integer> HOST_ACCESS = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
    private static final List<Integer> GUEST_ACCESS = Arrays.asList(2, 3, 5, 6, 7);
    private final Store store;
    private final ImServer im;
    /**
     * The access token of each vss token in each room.
     */
    private final Map<String, String> rooms = new HashMap<>();

    VssApi(Store store, ImServer im) {
        this.store = store;
        this.im = im;
    }

    void register(Map<String, ApiServer.Api> routes) {
        routes.put("/vss/room/get", this::roomGet);
        routes.put("/vss/room/get-attributes", this::attributes);
        routes.put("/vss/inav/get-user-status", this::userStatus);
        routes.put("/vss/inav/set-device", request -> set(who(request), "device_status", request.get("status")));
        routes.put("/vss/user/get-access-list", request -> "1".equals(who(request).getString("role_name")) ? HOST_ACCESS : GUEST_ACCESS);
        routes.put("/vss/room/start-live", request -> live(request, true));
        routes.put("/vss/room/end-live", request -> live(request, false));
        routes.put("/vss/room/get-push-info", this::pushInfo);
        routes.put("/vss/inav/set-device-status", this::deviceStatus);
        routes.put("/vss/inav/speak", request -> mic(who(request), true));
        routes.put("/vss/inav/nospeak", request -> mic(target(request, who(request)), false));
        routes.put("/vss/inav/agree-invite", request -> set(who(request), "invited", false));
        routes.put("/vss/inav/reject-invite", request -> room(who(request), "vrtc_connect_invite_refused", who(request)));
        routes.put("/vss/inav/apply", request -> room(who(request), "vrtc_connect_apply", who(request)));
        routes.put("/vss/inav/cancel-apply", request -> room(who(request), "vrtc_connect_apply_cancel", who(request)));
        routes.put("/vss/inav/agree-apply", request -> host(request, "vrtc_connect_agree"));
        routes.put("/vss/inav/reject-apply", request -> host(request, "vrtc_connect_refused"));
        routes.put("/vss/inav/invite", request -> host(request, "vrtc_connect_invite"));
        routes.put("/vss/inav/set-banned", request -> host(request, "1".equals(request.get("status")) ? "disable" : "permit"));
        routes.put("/vss/inav/set-kicked", request -> host(request, "1".equals(request.get("status")) ? "room_kickout" : "room_kickout_cancel"));
        routes.put("/vss/inav/set-main-screen", request -> webinarSet(request, "main_screen", request.get("receive_account_id")));
        routes.put("/vss/inav/set-doc-permission", request -> webinarSet(request, "doc_permission", request.get("receive_join_id")));
        routes.put("/vss/inav/set-stream", request -> webinarSet(request, "mix", request.get("layout")));
        routes.put("/vss/inav/set-handsup", request -> webinarSet(request, "handsup", request.get("status")));
        routes.put("/app/api/v1/webinar/live", this::appLive);
        routes.put("/app/api/v1/webinar/limit/users", this::users);
    }

    private JSONObject webinarOf(String roomId) throws ApiServer.Refused {
        JSONObject webinar = store.webinar(roomId.replaceFirst("^room_", ""));
        if (webinar == null) {
            throw new ApiServer.Refused(404, "房间不存在");
        }
        return webinar;
    }

    /**
     * Entering a room: who the vss token names, their role in it, and the access token of its
     * interactive room and IM channel.
     */
    private Object roomGet(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = webinarOf(request.get("room_id"));
        JSONObject user;
        synchronized (store) {
            user = store.sessions.get(request.get("vss_token"));
        }
        if (user == null) {
            throw new ApiServer.Refused(401, "请先登录");
        }
        JSONObject who = new JSONObject(true);
        who.put("third_party_user_id", user.getString("user_id"));
        who.put("nick_name", user.getString("nick_name"));
        who.put("avatar", UserApi.absolute(request, user.getString("avatar")));
        who.put("role_name", user.getString("user_id").equals(webinar.getString("user_id")) ? "1" : "4");
        who.put("channel_id", WebinarApi.channelId(webinar));
        who.put("webinar_id", webinar.getString("webinar_id"));
        who.put("is_gag", 0);
        String accessToken = UUID.randomUUID().toString();
        synchronized (store) {
            store.accessTokens.put(accessToken, who);
            rooms.put(request.get("vss_token") + "/" + request.get("room_id"), accessToken);
        }
        JSONObject data = new JSONObject(true);
        data.put("room_id", request.get("room_id"));
        data.put("channel_id", who.getString("channel_id"));
        data.put("inav_id", "inav_" + webinar.getString("webinar_id"));
        data.put("paas_access_token", accessToken);
        data.put("third_party_user_id", who.getString("third_party_user_id"));
        data.put("role_name", who.getString("role_name"));
        data.put("account_id", who.getString("third_party_user_id"));
        data.put("nick_name", who.getString("nick_name"));
        return data;
    }

    /**
     * The one in the room that the vss token and room name.
     */
    private JSONObject who(ApiServer.Request request) throws ApiServer.Refused {
        synchronized (store) {
            JSONObject who = store.accessTokens.get(rooms.get(request.get("vss_token") + "/" + request.get("room_id")));
            if (who == null) {
                throw new ApiServer.Refused(401, "未进入房间");
            }
            return who;
        }
    }

    private JSONObject target(ApiServer.Request request, JSONObject who) throws ApiServer.Refused {
        String uid = request.get("receive_account_id");
        if (uid.isEmpty() || uid.equals(who.getString("third_party_user_id"))) {
            return who;
        }
        synchronized (store) {
            for (JSONObject member : store.accessTokens.values()) {
                if (uid.equals(member.getString("third_party_user_id"))
                        && member.getString("webinar_id").equals(who.getString("webinar_id"))) {
                    return member;
                }
            }
        }
        throw new ApiServer.Refused(404, "用户不在房间内");
    }

    private Object set(JSONObject who, String key, Object value) {
        synchronized (store) {
            who.put(key, value);
        }
        return "";
    }

    private Object attributes(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = webinarOf(request.get("room_id"));
        JSONObject data = new JSONObject(true);
        data.put("is_board", "0");
        data.put("is_handsup", webinar.getString("handsup") == null ? "0" : webinar.getString("handsup"));
        data.put("is_doc", "0");
        data.put("stream", new JSONObject(true).fluentPut("layout", webinar.getString("mix"))
                .fluentPut("definition", "").fluentPut("screen_definition", ""));
        data.put("main_screen", webinar.getString("main_screen"));
        data.put("doc_permission", webinar.getString("doc_permission"));
        data.put("start_type", "2");
        data.put("all_banned", im.allBanned(WebinarApi.channelId(webinar)) ? "1" : "0");
        data.put("is_desktop", "0");
        JSONArray speakers = new JSONArray();
        synchronized (store) {
            for (JSONObject member : store.accessTokens.values()) {
                if (member.getBooleanValue("on_mic") && member.getString("webinar_id").equals(webinar.getString("webinar_id"))) {
                    speakers.add(new JSONObject(true).fluentPut("nick_name", member.getString("nick_name"))
                            .fluentPut("role_name", member.getString("role_name"))
                            .fluentPut("account_id", member.getString("third_party_user_id"))
                            .fluentPut("audio", on(member, "audio")).fluentPut("video", on(member, "video")));
                }
            }
        }
        data.put("speaker_list", speakers);
        return data;
    }

    private Object userStatus(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject who = who(request);
        return new JSONObject(true).fluentPut("is_banned", who.getIntValue("is_gag") == 1 ? "1" : "0")
                .fluentPut("device_status", who.getString("device_status"));
    }

    private static String on(JSONObject member, String device) {
        return member.getBooleanValue(device + "_off") ? "0" : "1";
    }

    private JSONObject ownWebinar(JSONObject who) throws ApiServer.Refused {
        if (!"1".equals(who.getString("role_name"))) {
            throw new ApiServer.Refused(403, "只有主持人可以操作");
        }
        return store.webinar(who.getString("webinar_id"));
    }

    private Object live(ApiServer.Request request, boolean start) throws ApiServer.Refused {
        JSONObject who = who(request);
        JSONObject webinar = ownWebinar(who);
        synchronized (store) {
            webinar.put("webinar_state", start ? 1 : 3);
        }
        if (!start || "3".equals(webinar.getString("webinar_type"))) {
            room(who, start ? "live_start" : "live_over", who);
        }
        return "";
    }

    private Object pushInfo(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = ownWebinar(who(request));
        return new JSONObject(true)
                .fluentPut("push_url", WebinarApi.pushUrl(request))
                .fluentPut("stream_name", webinar.getString("webinar_id"));
    }

    private Object deviceStatus(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject who = who(request);
        JSONObject target = target(request, who);
        String type = ImServer.deviceEvent(request.get("device"), "1".equals(request.get("status")));
        set(target, "1".equals(request.get("device")) ? "audio_off" : "video_off", !"1".equals(request.get("status")));
        return room(who, type, target);
    }

    private Object mic(JSONObject member, boolean on) {
        set(member, "on_mic", on);
        return room(member, on ? "vrtc_connect_success" : "vrtc_disconnect_success", member);
    }

    /**
     * What the host does to another member, told to the room.
     */
    private Object host(ApiServer.Request request, String type) throws ApiServer.Refused {
        JSONObject who = who(request);
        ownWebinar(who);
        JSONObject target = target(request, who);
        if (type.equals("disable") || type.equals("permit")) {
            set(target, "is_gag", type.equals("disable") ? 1 : 0);
            im.publish(who.getString("channel_id"), "service_im", ImServer.event(type, target).toJSONString(), who);
            return "";
        }
        return room(who, type, target);
    }

    private Object webinarSet(ApiServer.Request request, String key, String value) throws ApiServer.Refused {
        JSONObject webinar = ownWebinar(who(request));
        synchronized (store) {
            webinar.put(key, value);
        }
        return "";
    }

    private Object room(JSONObject who, String type, JSONObject concerned) {
        im.roomEvent(who.getString("channel_id"), who, type, concerned);
        return "";
    }

    /**
     * The old app API's live switch: status "1" starts the host's live, "2" ends it; the room
     * hears that it is over.
     */
    private Object appLive(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = store.ownWebinar(request);
        String status = request.get("status");
        if (!"1".equals(status) && !"2".equals(status)) {
            throw new ApiServer.Refused(400, "参数错误");
        }
        synchronized (store) {
            webinar.put("webinar_state", "1".equals(status) ? 1 : 3);
        }
        if ("2".equals(status)) {
            JSONObject host = store.user(request);
            im.publish(WebinarApi.channelId(webinar), "service_room", ImServer.event("live_over",
                    new JSONObject().fluentPut("third_party_user_id", host.getString("user_id"))
                            .fluentPut("nick_name", host.getString("nick_name"))).toJSONString(), null);
        }
        return "1".equals(status) ? "started" : "ended";
    }

    /**
     * Who is in a webinar's room now.
     */
    private Object users(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = store.webinar(request.require("webinar_id", "参数错误"));
        if (webinar == null) {
            throw new ApiServer.Refused(404, "活动不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject member : im.members(WebinarApi.channelId(webinar))) {
            list.add(new JSONObject(true).fluentPut("nick_name", member.getString("nick_name")));
        }
        return new JSONObject(true).fluentPut("list", list);
    }
}
