/*
 * Base of the signaling messages: each carries a type, a stream id and the peer socket it came
 * from, and each subclass supplies its own JSON form. messageFromJsonObject parses an incoming
 * envelope, reads the inner type field and builds the matching subclass with the envelope's ids.
 */
package com.pelvador.vhallrtc.message;

import com.pelvador.vhallrtc.common.LogManager;
import com.pelvador.vhallrtc.common.Tool;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public abstract class SignalingMessage {
    //signaling message type
    private static final String kVHSignalingMessageTypeKey = "type";
    private static final String kVHSignalingMessageAgentIdKey = "agentId";

    public String               streamId = null; //message of stream
    public String               peerSocketId = null; //message from peerSocketId
    public SignalingMessageType type; //signaling message type
    /**
     * init signaling message
     * @param type signaling message type
     * @param streamId message of stream
     * @param peerSocketId message from peerSocketId
     */
    SignalingMessage(SignalingMessageType type, String streamId, String peerSocketId) {
        this.type = type;
        this.streamId = streamId;
        this.peerSocketId = peerSocketId;
    }

    /**
     * get message from json object message
     * @param jsonMessage json object message
     * @return signaling message
     */
    public static SignalingMessage messageFromJsonObject(JSONObject jsonMessage) {
        // The inner message is read from "mess", falling back to "msg"; if neither holds an
        // object, null is returned.
        JSONObject messageDict = jsonMessage.optJSONObject("mess");
        if (null == messageDict) {
            messageDict = jsonMessage.optJSONObject("msg");
        }
        if (null == messageDict) {
            LogManager.e("VHSignalingMessage:messageFromDictionary unable to parse messageDict");
            return null;
        }
        SignalingMessage message = null;

        String type = null;
        if (messageDict instanceof JSONObject) {
            // optString yields "" when type is absent, which matches no branch below.
            type = messageDict.optString(kVHSignalingMessageTypeKey);
        } else {
            type = messageDict.toString();
        }

        String streamId = null;
        // When both streamId and peerId are present, peerId wins because it is read second.
        if (jsonMessage.has("streamId")) {
            streamId = Tool.objectToString(jsonMessage.opt("streamId"));
        }
        if (jsonMessage.has("peerId")) {
            streamId = Tool.objectToString(jsonMessage.opt("peerId"));
        }

        String agentId = null;
        // peerSocket becomes the message's peerSocketId.
        if (jsonMessage.has("peerSocket")) {
            agentId = Tool.objectToString(jsonMessage.opt("peerSocket"));
        }

        // Unknown types are logged and yield null, so callers must handle a null message.
        if (type.equals("candidate")) {
            IceCandidate candidate = ICECandidateMessage.VHIceCandidate.candidateFromJSONObject(messageDict);
            message = new ICECandidateMessage(candidate,streamId , agentId);
        } else if (type.equals("offer") || type.equals("answer")) {
            SessionDescription description = SessionDescriptionMessage.VHSessionDescription.descriptionFromJSONObject(messageDict);
            message = new SessionDescriptionMessage(description,streamId , agentId);
        } else if (type.equals("initializing")) {
            message = new InitializingMessage(streamId,agentId);
        } else if (type.equals("started")) {
            message = new StartedMessage(streamId , agentId);
        } else if (type.equals("ready")) {
            message = new ReadyMessage(streamId,agentId);
        } else {
            LogManager.d("unexpected type:" + type);
        }
        return message;
    }

    /**
     * convert to json object message
     * @return json object
     */
    public abstract JSONObject jsonObject();
}
