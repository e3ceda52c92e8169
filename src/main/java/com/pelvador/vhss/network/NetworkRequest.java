package com.pelvador.vhss.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.api.CoreApiConstant;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts to the API: the reply {code, msg, data} with code 200 gives data, parsed into the
 * caller's type, to onSuccess; any other code, or no reply, gives onError. Callbacks come on the
 * main thread. The token of the last login, and the access token of the room last entered, go
 * with every request.
 */
class NetworkRequest {
    /**
     * Empty until a login succeeds. It is sent as an empty field even then.
     */
    static String token = "";
    /**
     * The access token of the room last entered (getLiveInfo), which the room's requests carry.
     */
    static String accessToken = "";
    /**
     * Only the connect timeout is set. Read and write use OkHttp's defaults.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .build();
    /**
     * Posts to the main looper so every callback runs on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static <T> void post(String path, Map<String, String> params, final Class<T> type, final CallBack<T> callBack) {
        // token and access_token always go first. A param with the same key is added as a second
        // field, not a replacement.
        FormBody.Builder body = new FormBody.Builder().add("token", token).add("access_token", accessToken);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped, so a missing param is absent rather than sent as "null".
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        // CoreApiConstant.BASE_URL must be set before the first request.
        Request request = new Request.Builder().url(CoreApiConstant.BASE_URL + path).post(body.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any I/O failure, including a timeout or a cancel, is reported as
                // ERROR_CODE_NETWORK.
                error(CoreApiConstant.ERROR_CODE_NETWORK, "网络异常，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String text = response.body() == null ? "" : response.body().string();
                JSONObject reply;
                // A body that is not JSON makes fastjson throw. It is then handled as if no reply
                // came.
                try {
                    reply = JSON.parseObject(text);
                } catch (RuntimeException e) {
                    reply = null;
                }
                if (reply == null || !reply.containsKey("code")) {
                    // With no usable reply, the HTTP status becomes the error code, e.g. 502.
                    error(response.code(), "服务器异常");
                } else if (reply.getIntValue("code") != 200) {
                    error(reply.getIntValue("code"), reply.getString("msg"));
                } else {
                    // Parsed on the network thread. A reply without data gives onSuccess null.
                    final T data = reply.getObject("data", type);
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(data);
                            }
                        }
                    });
                }
            }

            private void error(final int code, final String msg) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onError(code, msg);
                        }
                    }
                });
            }
        });
    }
}
