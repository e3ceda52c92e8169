package com.pelvador.framework;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The framework's HTTP API, called off the main thread; each answers the server's reply as JSON
 * text ({code, msg, data}), or a reply of code -1 when the server can't be reached.
 */
public class VHAPI {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .build();

    private static String post(String path, FormBody body) {
        Request request = new Request.Builder()
                .url("https://" + PelvadorSDK.getInstance().getHost() + "/im/" + path)
                .post(body)
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // The body is returned whatever the HTTP status; an absent body gives an empty string,
            // not the -1 reply.
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            // Network failure gives code -1 with a fixed message meant to be shown to the user.
            return "{\"code\":-1,\"msg\":\"网络异常，请稍后重试\"}";
        }
    }

    /**
     * Asks for the IM servers of a channel.
     */
    public static String initSDK(String channelId) {
        // The app id comes from PelvadorSDK, so init must have run first.
        return post("init", new FormBody.Builder()
                .add("channel_id", channelId)
                .add("app_id", PelvadorSDK.getInstance().getAPP_ID())
                .build());
    }

    /**
     * Sends a message of a type ("text", or "service_custom") to a channel, as the one the access
     * token names.
     */
    public static String sendMsg(String channelId, String accessToken, String body, String type) {
        return post("send", new FormBody.Builder()
                .add("channel_id", channelId)
                .add("access_token", accessToken)
                .add("body", body)
                .add("type", type)
                .build());
    }
}
