/*
 * Wraps a WebRTC session description as an offer or answer signaling message and converts
 * descriptions to and from JSON with type and sdp fields. VHSessionDescription passes its SDP
 * through SignalingChannel.EnableSimulcast on construction and serializes itself in toString.
 * jsonObject parses that text, while descriptionFromJSONObject turns incoming JSON into a plain
 * SessionDescription.
 */
package com.pelvador.vhallrtc.message;

import com.pelvador.vhallrtc.client.SignalingChannel;
import com.pelvador.vhallrtc.common.LogManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class SessionDescriptionMessage extends SignalingMessage {
    /*JSON message key of sdp*/
    private static final String kRTCSessionDescriptionTypeKey = "type";
    private static final String kRTCSessionDescriptionSdpKey  = "sdp";
    /*end*/
    private SessionDescription mSessionDescription = null;
    /**
     * super always receives Offer, then the type is set from the description: an answer becomes
     * Answer and any other kind stays Offer.
     */
    public SessionDescriptionMessage(SessionDescription sessionDescription, String streamId, String peerSocketId) {
        super(SignalingMessageType.kVHSignalingMessageTypeOffer,streamId,peerSocketId);
        SignalingMessageType type = SignalingMessageType.kVHSignalingMessageTypeOffer;
        if (sessionDescription.type == SessionDescription.Type.OFFER) {
            type = SignalingMessageType.kVHSignalingMessageTypeOffer;
        } else if (sessionDescription.type == SessionDescription.Type.ANSWER) {
            type = SignalingMessageType.kVHSignalingMessageTypeAnswer;
        }
        this.type = type;
        this.mSessionDescription = sessionDescription;
    }

    public SessionDescription getSessionDescription() {
        return this.mSessionDescription;
    }

    /**
     * Yields an object only when the description's toString is JSON, as with VHSessionDescription;
     * otherwise it logs the exception and returns null.
     */
    @Override
    public JSONObject jsonObject() {
        JSONObject json = null;
        try {
            json = new JSONObject(this.mSessionDescription.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static class VHSessionDescription extends SessionDescription {
        public VHSessionDescription(Type type, String description, int simulcastBw) {
            super(type, SignalingChannel.EnableSimulcast(description, simulcastBw));
        }

        /**
         * Missing keys read as empty strings; the type string must be a canonical form such as
         * "offer" or "answer".
         */
        public static SessionDescription descriptionFromJSONObject(JSONObject jsonDescription) {
            String typeString = jsonDescription.optString(kRTCSessionDescriptionTypeKey);
            String description = jsonDescription.optString(kRTCSessionDescriptionSdpKey);
            Type type = Type.fromCanonicalForm(typeString);
            return new SessionDescription(type, description);
        }

        @Override
        public String toString() {
            // Produces e.g. {"type":"answer","sdp":"v=0..."}.
            String type = this.type.canonicalForm();
            JSONObject json = new JSONObject();
            try {
                json.put(kRTCSessionDescriptionTypeKey, type);
                json.put(kRTCSessionDescriptionSdpKey, this.description);
            } catch (JSONException e) {
                e.printStackTrace();
                LogManager.e("SessionDescription toString error.");
            }
            return json.toString();
        }
    }
}
