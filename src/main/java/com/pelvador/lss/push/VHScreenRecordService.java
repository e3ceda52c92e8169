/*
 * Publishes the screen as a live stream from a foreground service that clients reach through its
 * binder. start builds a single LivePusher from screen and audio capture. When the pusher is idle
 * or stopped, start asks the publish-info API for server data. The response callback builds a push
 * URL, hands the reporting context to the pusher and starts it. An internal listener turns pusher
 * and dispatch events into broadcasts carrying a numeric state, and sends live_start and live_over
 * messages to the room using the stored room id and token. Each dispatch outcome is reported
 * through LogReporter under event 2002.
 */
package com.pelvador.lss.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelvador.framework.VHAPI;
import com.pelvador.logmanager.L;
import com.pelvador.logmanager.LogInfo;
import com.pelvador.logmanager.LogReporter;
import com.pelvador.lss.VHLssApi;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.push.LivePusher;
import com.pelvador.push.VHAudioCapture;
import com.pelvador.push.VHLivePushConfig;
import com.pelvador.push.VHScreenCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VHScreenRecordService extends Service {


    private static final String TAG = "VHScreenRecordService";
    /**
     * Created on the first start call and reused afterwards, so the capture sources and config
     * from that first call stay in effect for the life of the service.
     */
    private LivePusher livePusher;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind; its getService hands back this same service
        // instance.
        return new ScreenRecordServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder = new Notification.Builder(this);
        // A notification channel exists only from Android O, and a notification without one would
        // not show there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道
            NotificationChannel notificationChannel = new NotificationChannel("pelvador_screen_record",
                    "pelvador screenRecord", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("pelvador_screen_record");
        }
        // Runs in the foreground with notification id 1 for as long as the service is alive.
        startForeground((int) 1, builder.build());
    }

    @Override
    public void onDestroy() {
        // Stopping first lets live_over be sent while the service is still alive.
        stop();
        super.onDestroy();
    }


    public void start(String roomid, String at, VHLivePushConfig config, MediaProjection mediaProjection) {
        // Mutates the caller's config object, forcing encodeType to 0 before any capture is built
        // from it.
        config.encodeType = 0;
        if (livePusher == null) {
            livePusher = new LivePusher(new VHScreenCapture(config, mediaProjection), new VHAudioCapture(), config);
            livePusher.setListener(listener);
        }
        // The pusher is still created when room id or token is empty, but nothing is dispatched.
        if (TextUtils.isEmpty(roomid) || TextUtils.isEmpty(at))
            return;
        // Only STOP and IDLE trigger a fresh dispatch. START is ignored with a warning, and END is
        // logged as an error because the pusher can no longer be reused.
        switch (livePusher.getState()) {
            case START:
                L.w(TAG, "livepusher already started");
                break;
            case STOP:
            case IDLE:
                // dispatch live url
                disPatchURL(roomid, at);
                break;
            case END:
                L.e(TAG, "status error:audioCapture already released");
                break;
        }


    }

    public void stop() {
        if (livePusher != null) {
            livePusher.stop();
            try {
                JSONObject json = new JSONObject();
                json.put("type", "live_over");
                // The "" + prefix converts the stored token and room id to strings for sendMsg.
                VHAPI.sendMsg(json.toString(), "" + mAccessToken, "service_room", "" + mRoomId, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static final String BROADCAST_ACTION = "com.pelvador.aps.status";

    /**
     * Broadcast codes: 0 started, 1 stopped, 2 event, 3 error, each with an optional "msg" extra
     * under BROADCAST_ACTION.
     */
    private void broStateChanged(int state, String msg) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.putExtra("state", state);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);

    }

    /**
     * Guards against overlapping publish-info requests. It is set before the request and cleared
     * at the start of both callbacks.
     */
    private boolean dispatching = false;
    private String mRoomId;
    private String mAccessToken;
    private String mURL;

    /**
     * 获取直播地址
     */
    private void disPatchURL(final String roomId, final String accessToken) {
        if (dispatching) return;
        dispatching = true;
        // Reaches receivers as a state-2 broadcast with an empty message. The BUFFER state matches
        // no case in the listener, so it sends nothing.
        listener.onEvent(-257, "");
        listener.onStateChanged(Constants.State.BUFFER);
        VHLssApi.getPublishInfo(roomId, accessToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(TAG, e.getMessage());
                dispatching = false;
                trackInitEvent("-1");
                listener.onError(1, -1, "error network,please try later！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared before parsing, so a malformed response still lets the next start call
                // dispatch again.
                dispatching = false;
                String res = response.body().string();
                try {
                    JSONObject json = new JSONObject(res);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    // A missing data, publish_server, publish_domainname or publish_args element
                    // throws a NullPointerException. That exception lands in the catch below and
                    // is reported as "-2".
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        JSONObject publishServer = data.optJSONObject("publish_server");
                        data.optJSONObject("log_info");
                        DispatchParam param = new DispatchParam();
                        JSONArray array = publishServer.optJSONArray("publish_domainname");
                        List<String> urls = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            urls.add(array.optString(i));
                        }
                        param.urls = urls;

                        JSONObject publish_args = publishServer.optJSONObject("publish_args");
                        param.accesstoken = publish_args.optString("accesstoken");
                        param.token = publish_args.optString("token");
                        param.mixer = publish_args.optString("mixer");
                        param.vhost = publish_args.optString("vhost");
                        param.roomId = roomId;
                        // Set before LogInfo is serialised, so the log parameters handed to the
                        // pusher include this room id as "aid".
                        LogInfo.getInstance().roomId = roomId;
                        // Room id and token are kept only on success; the live_start and live_over
                        // messages and trackInitEvent read them later.
                        mRoomId = roomId;
                        mAccessToken = accessToken;
                        mURL = param.getURL();
                        livePusher.setLogParam(LogInfo.getInstance().toString());
                        // The state change that follows arrives through the listener, which
                        // broadcasts it and sends live_start.
                        livePusher.start(mURL);
                        trackInitEvent();
                    } else {
                        // Reported as "code:msg", for example a 401 with message "bad token" gives
                        // "401:bad token".
                        trackInitEvent(code + ":" + msg);
                        listener.onError(1, -1, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(1, -1, "初始化视频信息失败！");
                    trackInitEvent("-2");
                }
            }
        });
    }

    private VHPlayerListener listener = new VHPlayerListener() {
        @Override
        public void onStateChanged(Constants.State state) {
            // Only START and STOP produce broadcasts; every other state is dropped.
            switch (state) {
                case START:
                    broStateChanged(0, null);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "live_start");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // live_start goes to the room stored on the last successful dispatch.
                    VHAPI.sendMsg(json.toString(), mAccessToken, "service_room", mRoomId, null, null);

                    break;
                case STOP:
                    broStateChanged(1, null);
                    break;
            }
        }

        @Override
        public void onEvent(int code, String msg) {
            broStateChanged(2, msg);
        }

        @Override
        public void onError(int eventType, int arg1, String msg) {
            broStateChanged(3, msg);
        }
    };

    /**
     * Holds the publish arguments parsed from one response; the string fields default to "" when
     * never assigned.
     */
    private class DispatchParam {
        List<String> urls;
        String roomId;
        String token = "";
        String mixer = "";
        String accesstoken = "";
        String vhost = "";

        String getURL() {
            return urls.get(0) + "?vhost=" + vhost + "?token=" + token + "?webinar_id="
                    + roomId + "?ismix=0" + "?mixserver=" + mixer + "?accesstoken=" + accesstoken + "/" + roomId;
        }
    }

    /**
     * The failure variant records the error text and passes false to onCollection. It logs
     * mRoomId, which is the room of the last successful dispatch, so on a first failure the key is
     * absent.
     */
    private void trackInitEvent(String err) {
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", mRoomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().setErr(err);
        LogReporter.getInstance().onCollection("2002",false, json);
    }

    /**
     * The success variant sends the same payload without an error text.
     */
    private void trackInitEvent() {
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", mRoomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().onCollection("2002", json);
    }


    /**
     * Lets a bound client get the running service and call start or stop on it directly.
     */
    public class ScreenRecordServiceBinder extends Binder {
        public VHScreenRecordService getService() {
            return VHScreenRecordService.this;
        }
    }
}
