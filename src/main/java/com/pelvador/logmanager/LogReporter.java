/*
 * Builds one JSON report per event and sends it with an asynchronous GET, the report URL-encoded
 * into the token parameter. Nothing is sent while LogInfo has no host.
 */
package com.pelvador.logmanager;

import android.text.TextUtils;

import com.pelvador.vhallrtc.common.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Reports SDK events to the log server that init gave (LogInfo's host): the base data of LogInfo,
 * the event key, its parameters and, for a failure, the last error set.
 */
public class LogReporter {
    private static final LogReporter INSTANCE = new LogReporter();
    /**
     * Kept after use, so each later failure report carries it until setErr is called again.
     */
    private String err = "";

    public static LogReporter getInstance() {
        return INSTANCE;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void onCollection(String key, JSONObject params) {
        onCollection(key, true, params);
    }

    public void onCollection(String key, boolean success, JSONObject params) {
        String host = LogInfo.getInstance().getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        try {
            String base = LogInfo.getInstance().toString();
            // k is set before the params are copied in, so a param named k, or one matching a base
            // field, overwrites that value.
            JSONObject report = new JSONObject(TextUtils.isEmpty(base) ? "{}" : base);
            report.put("k", key);
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    report.put(name, params.get(name));
                }
            }
            if (!success) {
                report.put("err", err);
            }
            HttpRequest.httpGetAsyncRequest(host + "?token=" + URLEncoder.encode(report.toString(), "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            L.e("LogReporter", e.getMessage());
        }
    }
}
