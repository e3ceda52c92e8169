package com.pelvador.framework;

/**
 * The framework's HTTP API.
 */
public class VHAPI {
    /**
     * Asks for the IM servers of a channel; the reply's JSON text.
     */
    public static String initSDK(String channelId) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
