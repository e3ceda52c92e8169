/*
 * Joins one channel through the shared connection service and sends to it over HTTP. join asks the
 * SDK for the service and registers this object with it; the service then calls onMessage and
 * onConnectStateChanged, which pass to whichever listeners are set, and leave unregisters. Each
 * send runs on a background thread, and its result comes back on the main thread.
 */
package com.pelvador.ims;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvador.framework.PelvadorSDK;
import com.pelvador.framework.VHAPI;
import com.pelvador.framework.connect.IVHService;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.message.ConnectServer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One IM channel: joined and left through the connection service as the SDK's user, its messages,
 * and sending to it with the channel's access token.
 */
public class VHIM implements IVHService {
    public interface OnMessageListener {
        void onMessage(String msg);

        void onChannelStatus(String status);
    }

    public interface Callback {
        void onSuccess();

        void onFailure(int errorCode, String msg);
    }

    /**
     * Static, so sends from every channel share one thread and reach the server one at a time in
     * call order.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String channelId;
    private final String accessToken;
    private OnMessageListener messageListener;
    private PelvadorConnectService.OnConnectStateChangedListener connectListener;
    private PelvadorConnectService service;
    /**
     * Set by join and cleared by leave; checked when the service arrives, so a leave before the
     * binding completes cancels the join.
     */
    private boolean joined;

    public VHIM(String channelId, String accessToken) {
        this.channelId = channelId;
        this.accessToken = accessToken;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    public void setOnConnectChangedListener(PelvadorConnectService.OnConnectStateChangedListener listener) {
        connectListener = listener;
    }

    public void join() {
        joined = true;
        PelvadorSDK.getInstance().getService(new PelvadorSDK.ServiceCallback() {
            @Override
            public void onService(PelvadorConnectService connectService) {
                // For example, join then leave before the bind completes: onService finds joined
                // false and registers nothing.
                if (!joined) {
                    return;
                }
                service = connectService;
                service.join(VHIM.this);
                // The SDK's user info is read and sent only here, on each join.
                service.setUserInfo(PelvadorSDK.getInstance().getmUserInfo());
            }
        });
    }

    public void leave() {
        joined = false;
        if (service != null) {
            service.leave(this);
            service = null;
        }
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public void onMessage(String msg) {
        if (messageListener != null) {
            messageListener.onMessage(msg);
        }
    }

    @Override
    public void onConnectStateChanged(ConnectServer.State state, int serverType) {
        if (connectListener != null) {
            connectListener.onStateChanged(state, serverType);
        }
    }

    public void sendMsg(String body, String type, Callback callback) {
        // A null or empty type becomes "text".
        send(body, TextUtils.isEmpty(type) ? "text" : type, callback);
    }

    public void sendCustomMsg(String body, Callback callback) {
        send(body, "service_custom", callback);
    }

    /**
     * Text with images: {"text": ..., "image_urls": [...]}, as a message of type "image".
     */
    public void sendImageText(String text, List<String> imageUrls, Callback callback) {
        // true makes fastjson keep insertion order, so text is written before image_urls.
        JSONObject body = new JSONObject(true);
        body.put("text", text);
        body.put("image_urls", imageUrls);
        send(body.toJSONString(), "image", callback);
    }

    private void send(final String body, final String type, final Callback callback) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    reply = JSON.parseObject(VHAPI.sendMsg(channelId, accessToken, body, type));
                } catch (RuntimeException e) {
                    reply = null;
                }
                // VHAPI's network-failure reply carries code -1; a reply that isn't JSON also
                // gives -1; only 200 counts as success.
                final int code = reply == null ? -1 : reply.getIntValue("code");
                final String msg = reply == null ? "服务器异常" : reply.getString("msg");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback the message is still sent, and the result is dropped.
                        if (callback == null) {
                            return;
                        }
                        if (code == 200) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(code, msg);
                        }
                    }
                });
            }
        });
    }
}
