/*
 * Enumerates the kinds of signaling message, each with a fixed integer code from 0 to 11 that
 * getValue returns.
 */
package com.pelvador.vhallrtc.message;

public enum SignalingMessageType {
    /**
     * messageFromJsonObject maps only the candidate, offer, answer, initializing, started and
     * ready strings to messages.
     */
    kVHSignalingMessageTypeCandidate(0),//candidate
    kVHSignalingMessageTypeOffer(1), //offer
    kVHSignalingMessageTypeAnswer(2),//answer
    kVHSignalingMessageTypeBye(3),
    kVHSignalingMessageTypeStarted(4),
    kVHSignalingMessageTypeReady(5),
    kVHSignalingMessageTypeTimeout(6),
    kVHSignalingMessageTypeFailed(7),
    kVHSignalingMessageTypeBandwidthAlert(8),
    kVHSignalingMessageTypeDataStream(9),
    kVHSignalingMessageTypeInitializing(10),
    kVHSignalingMessageTypeUpdateAttribute(11);

    private int _value;

    SignalingMessageType(int Value) {
        this._value = Value;
    }

    public int getValue() {
        return _value;
    }
}
