package com.pelvador.vhss.network;

import com.pelvador.vhss.CallBack;

import java.util.HashMap;
import java.util.Map;

public class DocNetworkRequest {
    /**
     * Gives the document permission, which marks the main speaker, to a member of the room.
     */
    public static void setDocPermission(String roomId, String receiveUid, CallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("receive_uid", receiveUid);
        // Raw CallBack: onSuccess gets the data as an untyped Object, or null.
        NetworkRequest.post("interact/set-doc-permission", params, Object.class, callBack);
    }
}
