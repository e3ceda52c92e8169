/*
 * Signaling message of the ready type whose JSON form is only {"type":"started"}; stream and peer
 * ids stay on the object and are not serialized.
 */
package com.pelvador.vhallrtc.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadyMessage extends SignalingMessage {
    ReadyMessage(String streamId, String peerSocketId) {
        super(SignalingMessageType.kVHSignalingMessageTypeReady, streamId, peerSocketId);
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "started");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
