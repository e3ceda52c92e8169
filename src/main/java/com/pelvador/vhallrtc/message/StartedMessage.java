/*
 * Signaling message of the started type whose JSON form is only {"type":"ready"}; stream and peer
 * ids stay on the object and are not serialized.
 */
package com.pelvador.vhallrtc.message;

import org.json.JSONException;
import org.json.JSONObject;

public class StartedMessage extends SignalingMessage {
    StartedMessage(String streamId, String peerSocketId) {
        super(SignalingMessageType.kVHSignalingMessageTypeStarted, streamId, peerSocketId);
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "ready");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
