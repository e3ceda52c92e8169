/*
 * Turns one named signaling event and its JSON payload into plain public fields. The stream id is
 * taken from "id" or else "streamId", and the user id from the nested "user" object. Other fields
 * are read with JSONObject's opt methods, so missing keys leave defaults of null, 0 or false in
 * place.
 */
package com.pelvador.vhallrtc.client;

import com.pelvador.vhallrtc.common.Tool;

import org.json.JSONException;
import org.json.JSONObject;

class SignalingEvent {

    private final String kEventKeyId = "id";
    private final String kEventKeyStreamId = "streamId";
    private final String kEventKeyPeerSocketId = "peerSocket";
    private final String kEventKeyAudio = "audio";
    private final String kEventKeyData = "data";
    private final String kEventKeyVideo = "video";
    private final String kEventKeyAttributes = "attributes";
    private final String kEventKeyUpdatedAttributes = "attrs";
    private final String kEventKeyDataStream = "msg";
    private final String kEventKeyStreamType = "streamType";
    private final String kEventKeyUser = "user";

    public String name = null;
    public JSONObject message = null;
    public String streamId = "";
    public String userId = "";
    public String peerSocketId = null;
    public JSONObject attributes = null;
    public JSONObject updateAttribute = null;
    public JSONObject dataStream = null;
    public int streamType = 0;
    public boolean audio = false;
    public boolean video = false;
    public boolean data = false;

    /**
     * The only constructor callers can use requires an event name and a payload.
     */
    private SignalingEvent() {};
    public SignalingEvent(String event, JSONObject data) throws JSONException {
        name = event;
        // message is a separate copy, made by reparsing the payload's text. That reparse is the
        // only source of the declared JSONException.
        message = new JSONObject(data.toString());
        // "id" wins when both keys are present. If neither key is present, streamId keeps its
        // default of "".
        if (data.has(kEventKeyId))
            streamId = Tool.objectToString(data.opt(kEventKeyId));
        else if (data.has(kEventKeyStreamId))
            streamId = Tool.objectToString(data.opt(kEventKeyStreamId));
        // Read from the copy, so a missing or non-numeric value gives 0.
        streamType = message.optInt(kEventKeyStreamType);
        JSONObject userDic;
        if ((userDic = data.optJSONObject(kEventKeyUser)) != null)
            userId = userDic.optString(kEventKeyId);
        // Tool.objectToString is called even when the key is absent, in which case it receives
        // null from opt.
        peerSocketId = Tool.objectToString(data.opt(kEventKeyPeerSocketId));
        attributes = data.optJSONObject(kEventKeyAttributes);
        updateAttribute = data.optJSONObject(kEventKeyUpdatedAttributes);
        dataStream = data.optJSONObject(kEventKeyDataStream);
        audio = data.optBoolean(kEventKeyAudio);
        video = data.optBoolean(kEventKeyVideo);
        this.data = data.optBoolean(kEventKeyData);
    }
}
