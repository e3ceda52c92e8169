/*
 * Wraps a WebRTC ICE candidate as a candidate-type signaling message and converts candidates to
 * and from the JSON used on the signaling channel. For outgoing messages, VHIceCandidate.toString
 * builds the JSON text and jsonObject parses it back into an object. Incoming JSON becomes a plain
 * IceCandidate through candidateFromJSONObject.
 */
package com.pelvador.vhallrtc.message;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

public class ICECandidateMessage extends SignalingMessage {
    private IceCandidate mIceCandidate = null;
    private static final String kRTCICECandidatesTypeKey = "candidates";
    /*const (JSON message of candidate)*/
    private static final String kRTCICECandidateTypeKey = "type";
    /**
     * Same text as the SDP key below; it names both the nested candidate object and its sdp field.
     */
    private static final String kRTCICECandidateTypeValue = "candidate";
    private static final String kRTCICECandidateMLineIndexKey = "sdpMLineIndex";
    private static final String kRTCICECandidateMidKey = "sdpMid";
    private static final String kRTCICECandidateSdpKey = "candidate";
    /*end*/

    public ICECandidateMessage(IceCandidate candidate, String streamId , String peerSocketId) {
        super(SignalingMessageType.kVHSignalingMessageTypeCandidate, streamId ,peerSocketId);
        this.mIceCandidate = candidate;
    }

    public IceCandidate getIceCandidate() {
        return this.mIceCandidate;
    }

    /**
     * Depends on the candidate's toString producing JSON, as VHIceCandidate's does; any other text
     * takes the JSONException path, which logs it and returns null.
     */
    @Override
    public JSONObject jsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(mIceCandidate.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static class VHIceCandidate extends IceCandidate {
        /**
         * Create a new Ice Candidate.
         *
         * @param sdpMid         SDP Media ID
         * @param sdpMLineIndex  SDP Media Line Index
         * @param sdp            SDP Candidate
         */
        public VHIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
            super(sdpMid, sdpMLineIndex, sdp);
        }

        /**
         * Missing keys become an empty sdpMid or candidate string and index 0 via
         * optString/optInt. The result is a plain IceCandidate, not a VHIceCandidate, and the
         * candidate text is kept as received.
         */
        public static IceCandidate candidateFromJSONObject(JSONObject jsonCandidate) {
            String sdpMid = jsonCandidate.optString(kRTCICECandidateMidKey);
            String candidateSdp = jsonCandidate.optString(kRTCICECandidateSdpKey);
            int sdpMLineIndex = jsonCandidate.optInt(kRTCICECandidateMLineIndexKey);
            IceCandidate candidate = new IceCandidate(sdpMid,
                    sdpMLineIndex,
                    candidateSdp);
            return candidate;
        }

        @Override
        public String toString() {
            // The end marker "end" goes out unchanged; every other sdp gets the a= attribute
            // prefix, e.g. candidate:1 ... becomes a=candidate:1 ....
            String mediaIceCandidate = null;
            if (this.sdp.equals("end")) {
                mediaIceCandidate = this.sdp;
            } else {
                mediaIceCandidate = "a=" + this.sdp;
            }

            // Shape:
            // {"type":"candidate","candidate":{"sdpMLineIndex":0,"sdpMid":"0","candidate":"a=..."}}.
            JSONObject json = new JSONObject();
            try {
                json.put(kRTCICECandidateTypeKey, kRTCICECandidateTypeValue);
                JSONObject jsonCandidate = new JSONObject();
                jsonCandidate.put(kRTCICECandidateMLineIndexKey, sdpMLineIndex);
                jsonCandidate.put(kRTCICECandidateMidKey, sdpMid);
                jsonCandidate.put(kRTCICECandidateSdpKey, mediaIceCandidate);
                json.put(kRTCICECandidateTypeValue, jsonCandidate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
