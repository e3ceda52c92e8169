/*
 * Signaling message for the initializing step, which keeps the agent id both in mAgentId and as
 * its peer socket id. Its JSON holds only the type field; the stream and agent ids are not
 * written.
 */
package com.pelvador.vhallrtc.message;

import org.json.JSONException;
import org.json.JSONObject;

public class InitializingMessage extends SignalingMessage {
    private String mAgentId = null;

    InitializingMessage(String streamId,String agentId) {
        super(SignalingMessageType.kVHSignalingMessageTypeInitializing,streamId,agentId);
        this.mAgentId = agentId;
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject json = new JSONObject();
        try {
        json.put("type", "initializing");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
