package com.pelvador.player;

/**
 * What a pusher or player reports: its state, its errors and its events.
 */
public interface VHPlayerListener {
    /**
     * Constants.State here is the player package's, not ConnectServer.State.
     */
    void onStateChanged(Constants.State state);

    void onEvent(int event, String msg);

    void onError(int errorCode, int innerCode, String msg);
}
