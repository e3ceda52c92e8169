package com.pelvador.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message server: it takes the connection token on connect, and the joins and leaves of
 * channels as {"event": "join"|"leave", "data": {...}}.
 */
public class MessageServer extends ConnectServer {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected String connectUrl(String url) {
        // The token is added as is, unencoded, so setToken must come before connect. A null token
        // gives "token=null".
        return url + (url.contains("?") ? "&" : "?") + "token=" + token;
    }

    public boolean join(JSONObject param) {
        return emit("join", param);
    }

    public boolean leave(JSONObject param) {
        return emit("leave", param);
    }

    private boolean emit(String event, JSONObject data) {
        try {
            // False while not connected; nothing is queued for later.
            return send(new JSONObject().put("event", event).put("data", data).toString());
        } catch (JSONException e) {
            return false;
        }
    }
}
