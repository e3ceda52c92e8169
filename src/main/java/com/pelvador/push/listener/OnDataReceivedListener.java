package com.pelvador.push.listener;

/**
 * Encoded frames of the capture, on their way to the pusher.
 */
public interface OnDataReceivedListener {
    void onReceiveVideo(byte[] data, int length, long timestamp);
}
