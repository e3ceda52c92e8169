package com.pelvador.vhss.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.GuestJoinInfoData;
import com.pelvador.vhss.data.PrivilegeInfoData;
import com.pelvador.vhss.data.WebinarBaseInfoData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.data.WebinarinfoListData;
import com.pelvador.vhss.params.CreateWebinarParams;

import java.util.HashMap;
import java.util.Map;

public class ActivityNetworkRequest {
    /**
     * A guest joins a webinar by its id, guest password and a nick name; type "2" is a visitor.
     * The callback gets the visitor id and the live token that getLiveInfo takes. A webinar of the
     * old version answers CoreApiConstant.ERROR_CODE_OLD_H5.
     */
    public static void guestJoinWebinar(String webinarId, String password, String nickName, String type,
                                        String visitorId, CallBack<GuestJoinInfoData> callBack) {
        // Null values are dropped by NetworkRequest.post, so visitorId and other optional values
        // may be null.
        Map<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        params.put("password", password);
        params.put("nick_name", nickName);
        params.put("type", type);
        params.put("visitor_id", visitorId);
        NetworkRequest.post("webinar/guest-join", params, GuestJoinInfoData.class, callBack);
    }

    /**
     * A webinar's settings; flag "1" asks as a guest, who sees no fee or password.
     */
    public static void getWebinarBaseInfo(String webinarId, String flag, CallBack<WebinarBaseInfoData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        params.put("flag", flag);
        NetworkRequest.post("webinar/base-info", params, WebinarBaseInfoData.class, callBack);
    }

    /**
     * What the room of a webinar needs: as its host, or, with the live token of a guest join, as
     * that guest.
     */
    public static void getLiveInfo(String webinarId, String liveToken, String nickName, String email,
                                   CallBack<WebinarInfoData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        params.put("live_token", liveToken);
        params.put("nick_name", nickName);
        params.put("email", email);
        // The caller's callback is wrapped so the room's access token is stored first.
        NetworkRequest.post("webinar/live-info", params, WebinarInfoData.class, new CallBack<WebinarInfoData>() {
            @Override
            public void onSuccess(WebinarInfoData result) {
                // Only replaced when the reply has interact. Otherwise the previous room's token
                // stays in use.
                if (result != null && result.interact != null) {
                    // Set before onSuccess, so requests the caller makes from inside the callback
                    // already carry it.
                    NetworkRequest.accessToken = result.interact.paas_access_token;
                }
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Turns every field of params into a form value. A field left null ends up null here and is
     * dropped by NetworkRequest.post, so an update sends only the fields that are set.
     */
    private static Map<String, String> form(CreateWebinarParams params) {
        Map<String, String> form = new HashMap<>();
        JSONObject fields = (JSONObject) JSON.toJSON(params);
        for (String key : fields.keySet()) {
            form.put(key, fields.getString(key));
        }
        return form;
    }

    /**
     * A page (from 1) of the host's webinars in the given states ("1,2,3,5").
     */
    public static void getWebinarList(int page, String userId, String states, CallBack<WebinarinfoListData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("user_id", userId);
        params.put("states", states);
        NetworkRequest.post("webinar/list", params, WebinarinfoListData.class, callBack);
    }

    /**
     * Creates a webinar; the callback gets its id.
     */
    public static void createWebinar(CreateWebinarParams params, CallBack<String> callBack) {
        // The reply's data is parsed as a String, which is the new webinar's id.
        NetworkRequest.post("webinar/create", form(params), String.class, callBack);
    }

    /**
     * Updates the webinar of params.webinar_id; the callback gets its id.
     */
    public static void updateWebinar(CreateWebinarParams params, CallBack<String> callBack) {
        // webinar_id must be set in params; it picks the webinar to change.
        NetworkRequest.post("webinar/update", form(params), String.class, callBack);
    }

    /**
     * Uploads an image given as a base64 data URI; the callback gets its address.
     */
    public static void uploadFile(String file, CallBack<String> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("file", file);
        NetworkRequest.post("upload", params, String.class, callBack);
    }

    /**
     * The host's live begins.
     */
    public static void liveStart(String webinarId, String startTime, String startType, CallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        params.put("start_time", startTime);
        params.put("start_type", startType);
        NetworkRequest.post("webinar/live-start", params, Object.class, callBack);
    }

    /**
     * The role invites of a webinar and whether they are on.
     */
    public static void getPrivilegeInfo(String webinarId, CallBack<PrivilegeInfoData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        NetworkRequest.post("webinar/privilege-info", params, PrivilegeInfoData.class, callBack);
    }

    /**
     * Turns the role invites on (1) or off (0).
     */
    public static void setPrivilegeOpen(String webinarId, int open, CallBack<PrivilegeInfoData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        // Sent as "1" or "0".
        params.put("is_privilege", String.valueOf(open));
        NetworkRequest.post("webinar/privilege-open", params, PrivilegeInfoData.class, callBack);
    }
}
