/*
 * Part of the server replacement (see ApiServer): guests joining, and the interactive room: who
 * may enter it, its mixed stream, who is on the mic, and the room events that go out through the
 * IM channel.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

class InteractApi {
    /**
     * The vhss client's answer for a webinar of the old version.
     */
    static final int ERROR_CODE_OLD_H5 = 10040;
    private final Store store;
    private final ImServer im;

    InteractApi(Store store, ImServer im) {
        this.store = store;
        this.im = im;
    }

    void register(Map<String, ApiServer.Api> routes) {
        routes.put("/vhss/webinar/guest-join", this::guestJoin);
        routes.put("/rtc/init", this::rtcInit);
        routes.put("/rtc/broadcast", this::broadcast);
        routes.put("/vhss/interact/set-device-status", this::deviceStatus);
        routes.put("/vhss/interact/set-main-screen", request -> set(request, "main_screen", request.get("receive_uid")));
        routes.put("/vhss/interact/set-doc-permission", request -> set(request, "doc_permission", request.get("receive_uid")));
        routes.put("/vhss/interact/speak", request -> mic(request, true));
        routes.put("/vhss/interact/owner-no-speak", request -> mic(request, false));
        routes.put("/vhss/interact/agree-invite", request -> {
            who(request);
            return "";
        });
        routes.put("/vhss/interact/reject-invite", request -> tell(request, "vrtc_connect_invite_refused", who(request)));
        routes.put("/vhss/interact/agree-apply", request -> tell(request, "vrtc_connect_agree", target(request)));
        routes.put("/vhss/interact/reject-apply", request -> tell(request, "vrtc_connect_refused", target(request)));
    }

    /**
     * A guest joins a webinar of the new version with its guest password.
     */
    private Object guestJoin(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = store.webinar(request.require("webinar_id", "请输入直播ID"));
        if (webinar == null) {
            throw new ApiServer.Refused(404, "活动不存在");
        }
        if (!"3".equals(webinar.getString("is_new_version"))) {
            throw new ApiServer.Refused(ERROR_CODE_OLD_H5, "该活动为旧版活动");
        }
        if (!request.get("password").equals(webinar.getString("guest_password"))) {
            throw new ApiServer.Refused(400, "口令错误");
        }
        String visitor = request.get("visitor_id").isEmpty() ? "v" + UUID.randomUUID().toString().substring(0, 8)
                : request.get("visitor_id");
        String liveToken = UUID.randomUUID().toString();
        synchronized (store) {
            store.guests.put(liveToken, new JSONObject(true).fluentPut("webinar_id", webinar.getString("webinar_id"))
                    .fluentPut("visitor_id", visitor).fluentPut("nick_name", request.require("nick_name", "请输入昵称")));
        }
        return new JSONObject(true).fluentPut("visitor_id", visitor).fluentPut("live_token", liveToken);
    }

    /**
     * The one in the room that the access token names, in the room that the request names.
     */
    private JSONObject who(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject who;
        synchronized (store) {
            who = store.accessTokens.get(request.get("access_token"));
        }
        if (who == null || !("room_" + who.getString("webinar_id")).equals(request.get("room_id"))) {
            throw new ApiServer.Refused(401, "无权操作互动房间");
        }
        return who;
    }

    private JSONObject target(ApiServer.Request request) throws ApiServer.Refused {
        who(request);
        String uid = request.require("receive_uid", "参数错误");
        synchronized (store) {
            for (JSONObject member : store.accessTokens.values()) {
                if (uid.equals(member.getString("third_party_user_id"))) {
                    return member;
                }
            }
        }
        throw new ApiServer.Refused(404, "用户不在房间内");
    }

    private JSONObject webinar(JSONObject who) {
        return store.webinar(who.getString("webinar_id"));
    }

    private Object rtcInit(ApiServer.Request request) throws ApiServer.Refused {
        who(request);
        return new JSONObject().fluentPut("signaling_url",
                request.origin.replaceFirst("^https://", "wss://") + "/signaling");
    }

    private Object broadcast(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject who = who(request);
        if (!"1".equals(who.getString("role_name"))) {
            throw new ApiServer.Refused(403, "只有主持人可以操作旁路");
        }
        synchronized (store) {
            JSONObject webinar = webinar(who);
            webinar.put("mix", "1".equals(request.get("cmd")) ? request.get("layout") : null);
        }
        return "";
    }

    private Object set(ApiServer.Request request, String key, String value) throws ApiServer.Refused {
        JSONObject who = who(request);
        if (!"1".equals(who.getString("role_name"))) {
            throw new ApiServer.Refused(403, "只有主持人可以操作");
        }
        synchronized (store) {
            webinar(who).put(key, value);
        }
        return "";
    }

    /**
     * A member's mic or camera: device 1 audio, 2 video; status 1 on, 0 off. The room hears it.
     */
    private Object deviceStatus(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject who = who(request);
        String type = ImServer.deviceEvent(request.get("device"), "1".equals(request.get("status")));
        JSONObject target = request.get("receive_uid").equals(who.getString("third_party_user_id")) ? who : target(request);
        im.roomEvent(target.getString("channel_id"), who, type, target);
        return "";
    }

    /**
     * Going on (speak) or off the mic; the room hears it.
     */
    private Object mic(ApiServer.Request request, boolean on) throws ApiServer.Refused {
        JSONObject who = who(request);
        synchronized (store) {
            who.put("on_mic", on);
        }
        im.roomEvent(who.getString("channel_id"), who, on ? "vrtc_connect_success" : "vrtc_disconnect_success", who);
        return "";
    }

    /**
     * An answer about the mic, told to the room with the one it concerns.
     */
    private Object tell(ApiServer.Request request, String type, JSONObject concerned) throws ApiServer.Refused {
        JSONObject who = who(request);
        im.roomEvent(who.getString("channel_id"), who, type, concerned);
        return "";
    }
}
