/*
 * Posts interactive room actions to paths under "interact/" through NetworkRequest, which adds the
 * login token and the current access token and calls back on the main thread. Most actions go
 * through the private post helper with room_id and receive_uid. setDeviceStatus builds its own
 * form because it adds device and status.
 */
package com.pelvador.vhss.network;

import com.pelvador.vhss.CallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * The interactive room's requests, as the one the room's access token names; the room hears
 * their effect through its IM channel.
 */
public class InteractNetworkRequest {
    /**
     * rejectInvite, agreeInvite, ownerNoSpeak and speak pass null for receiveUid. NetworkRequest
     * skips null values, so their forms carry no receive_uid field.
     */
    private static void post(String path, String roomId, String receiveUid, CallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("receive_uid", receiveUid);
        NetworkRequest.post("interact/" + path, params, Object.class, callBack);
    }

    /**
     * A member's device: "1" audio, "2" video; status "1" on, "0" off.
     */
    public static void setDeviceStatus(String roomId, String receiveUid, String device, String status, CallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("receive_uid", receiveUid);
        params.put("device", device);
        params.put("status", status);
        NetworkRequest.post("interact/set-device-status", params, Object.class, callBack);
    }

    public static void setMainScreen(String roomId, String receiveUid, CallBack callBack) {
        post("set-main-screen", roomId, receiveUid, callBack);
    }

    public static void rejectInvite(String roomId, CallBack callBack) {
        post("reject-invite", roomId, null, callBack);
    }

    public static void agreeInvite(String roomId, CallBack callBack) {
        post("agree-invite", roomId, null, callBack);
    }

    public static void rejectApply(String roomId, String receiveUid, CallBack callBack) {
        post("reject-apply", roomId, receiveUid, callBack);
    }

    public static void agreeApply(String roomId, String receiveUid, CallBack callBack) {
        post("agree-apply", roomId, receiveUid, callBack);
    }

    /**
     * Leaves the mic.
     */
    public static void ownerNoSpeak(String roomId, CallBack callBack) {
        post("owner-no-speak", roomId, null, callBack);
    }

    /**
     * Goes on the mic.
     */
    public static void speak(String roomId, CallBack callBack) {
        post("speak", roomId, null, callBack);
    }
}
