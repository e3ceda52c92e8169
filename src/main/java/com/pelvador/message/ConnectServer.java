/*
 * Keeps at most one live WebSocket per object, on one shared OkHttp client that pings every 20
 * seconds. connect and disconnect are synchronized and replace the socket field; each listener
 * callback first checks that its socket is still the current one, so events from a replaced or
 * closed socket are dropped. State changes and received text go to the event callback from
 * whichever thread causes them, which is an OkHttp thread for socket events. Subclasses change the
 * address through connectUrl and write through send.
 */
package com.pelvador.message;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A WebSocket connection to one of the IM servers; its state and the text it receives go to the
 * event callback.
 */
public class ConnectServer {
    public enum State {
        STATE_CONNECTED, STATE_CONNECTING, STATE_FAILD, STATE_DISCONNECT
    }

    public interface EventCallback {
        void onStateChanged(State state);

        void onMsg(String msg);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .pingInterval(20, TimeUnit.SECONDS)
            .build();
    /**
     * Volatile because send reads it without the lock.
     */
    private volatile State state = State.STATE_DISCONNECT;
    private EventCallback eventCallback;
    private WebSocket webSocket;
    private String url;

    public void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public State getState() {
        return state;
    }

    private void setState(State newState) {
        state = newState;
        if (eventCallback != null) {
            eventCallback.onStateChanged(newState);
        }
    }

    protected String connectUrl(String url) {
        return url;
    }

    /**
     * Connects to the url; a connection to another url is closed first.
     */
    public synchronized void connect(String url) {
        if (url == null) {
            return;
        }
        // The same url while connected or connecting is a no-op; after a failure or close it
        // reconnects.
        if (url.equals(this.url) && (state == State.STATE_CONNECTED || state == State.STATE_CONNECTING)) {
            return;
        }
        // disconnect also clears url, so it must run before the new url is stored.
        disconnect();
        this.url = url;
        setState(State.STATE_CONNECTING);
        // connectUrl changes only the request; this.url keeps the plain url for the comparison
        // above.
        webSocket = CLIENT.newWebSocket(new Request.Builder().url(connectUrl(url)).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (current(socket)) {
                    setState(State.STATE_CONNECTED);
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (current(socket) && eventCallback != null) {
                    eventCallback.onMsg(text);
                }
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                if (current(socket)) {
                    setState(State.STATE_DISCONNECT);
                }
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                if (current(socket)) {
                    // A failure reports FAILD and then DISCONNECT, so listeners see both and the
                    // state ends disconnected.
                    setState(State.STATE_FAILD);
                    setState(State.STATE_DISCONNECT);
                }
            }
        });
    }

    private synchronized boolean current(WebSocket socket) {
        return socket == webSocket;
    }

    /**
     * Sends one text frame; false while not connected.
     */
    protected boolean send(String text) {
        WebSocket socket = webSocket;
        // OkHttp's send also returns false once the socket is closing or its outgoing queue is
        // full.
        return state == State.STATE_CONNECTED && socket != null && socket.send(text);
    }

    public synchronized void disconnect() {
        WebSocket socket = webSocket;
        webSocket = null;
        url = null;
        if (socket != null) {
            // Code 1000 is a normal closure; the onClosed it brings is ignored because the field
            // is already null.
            socket.close(1000, "disconnect");
        }
        // Skipped when already disconnected, so listeners don't get the same state twice.
        if (state != State.STATE_DISCONNECT) {
            setState(State.STATE_DISCONNECT);
        }
    }
}
