/*
 * Runs one interactive session over a signalling connection and the server's /rtc/ endpoints. init
 * stores the room id and token and, on a 200 reply, the signalling address, so enterRoom does
 * nothing until an init has succeeded, and publish needs both an entered room and a local stream.
 * Room events pass through a dynamic proxy that forwards each delegate call and derives member
 * refreshes from stream changes. Results and refreshes reach listeners on the main thread through
 * one Handler; release ends the room, the stream and the EGL context.
 */
package com.pelvador.ilss;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvador.framework.PelvadorSDK;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The interactive room of a webinar: init checks the access token with the server and gets the
 * signalling address; then the room is entered, the local stream made and published, and the
 * room's mixed stream started (broadcastRoom cmd 1, with a layout) or stopped (cmd 2).
 */
public class VHInteractive {
    /**
     * Called on the main thread; errorCode is -1 when the server can't be reached or its reply
     * can't be read, otherwise the server's own code.
     */
    public interface InitCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Called on the main thread; onRefreshMembers gets {"users": [...]} built from the room's
     * remote streams.
     */
    public interface OnMessageListener {
        void onMessage(org.json.JSONObject message);

        void onRefreshMemberState();

        void onRefreshMembers(org.json.JSONObject members);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .build();
    private final Context context;
    /**
     * Every callback to the caller is posted here, so listeners always run on the main thread even
     * though HTTP replies arrive on OkHttp threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EglBase eglBase = EglBase.create();
    /**
     * Shared by each Room and Stream this object makes.
     */
    private final PeerConnectionFactory factory = new PeerConnectionFactory();
    private Room.RoomDelegate roomDelegate;
    private OnMessageListener messageListener;
    private String roomId;
    private String accessToken;
    /**
     * Null until an init reply of code 200; enterRoom checks it before connecting.
     */
    private String signalingUrl;
    private Room room;
    private Stream localStream;

    public VHInteractive(Context context, Room.RoomDelegate delegate) {
        this.context = context.getApplicationContext();
        this.roomDelegate = delegate;
    }

    public void setListener(Room.RoomDelegate delegate) {
        roomDelegate = delegate;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    /**
     * The room keeps no connection listener: its state comes to the room delegate.
     */
    public void setOnConnectChangedListener(PelvadorConnectService.OnConnectStateChangedListener listener) {
    }

    /**
     * What the room reports goes to the room delegate; a stream added or removed also refreshes
     * the members for the message listener, and a stream's update their state.
     */
    private final Room.RoomDelegate events = (Room.RoomDelegate) Proxy.newProxyInstance(
            Room.RoomDelegate.class.getClassLoader(), new Class<?>[]{Room.RoomDelegate.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, final Object[] args) throws Throwable {
                    // Methods of Object such as equals, hashCode and toString run on the handler
                    // itself rather than being forwarded, so the proxy works without a delegate.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    // Read once into a local so a concurrent setListener can't swap it between the
                    // null check and the call.
                    Room.RoomDelegate delegate = roomDelegate;
                    if (delegate != null) {
                        try {
                            method.invoke(delegate, args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflection wrapper so the delegate's own exception
                            // propagates; the member refresh below is then skipped.
                            throw e.getCause();
                        }
                    }
                    String name = method.getName();
                    // Adding or removing a stream changes who publishes, so the whole member list
                    // is rebuilt; an update only changes a stream's state.
                    final boolean members = name.equals("onDidAddStream") || name.equals("onDidRemoveStream");
                    if (members || name.equals("onDidUpdateOfStream")) {
                        // The listener is read when the task runs, so one set after the event but
                        // before the post runs still gets the refresh.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OnMessageListener listener = messageListener;
                                if (listener == null) {
                                    return;
                                }
                                if (members) {
                                    listener.onRefreshMembers(members((Room) args[0]));
                                } else {
                                    listener.onRefreshMemberState();
                                }
                            }
                        });
                    }
                    return null;
                }
            });

    /**
     * Who publishes in the room: the user of each remote stream.
     */
    private static org.json.JSONObject members(Room room) {
        // Each remote stream adds its userId, so a user with two streams appears twice; a room
        // with no remote streams gives {"users": []}.
        org.json.JSONArray users = new org.json.JSONArray();
        for (Stream stream : room.getRemoteStreams()) {
            users.put(stream.userId);
        }
        try {
            return new org.json.JSONObject().put("users", users);
        } catch (org.json.JSONException e) {
            return new org.json.JSONObject();
        }
    }

    /**
     * Enqueued asynchronously, so the callback runs on an OkHttp thread; the host is read from the
     * SDK at each call, so the SDK must be inited first.
     */
    private void post(String path, FormBody body, Callback callback) {
        CLIENT.newCall(new Request.Builder()
                .url("https://" + PelvadorSDK.getInstance().getHost() + "/rtc/" + path)
                .post(body)
                .build()).enqueue(callback);
    }

    /**
     * The room id and token are stored before the request, so they stay set even when the check
     * fails; callback may be null.
     */
    public void init(String inavId, String accessToken, String roomId, final InitCallback callback) {
        this.roomId = roomId;
        this.accessToken = accessToken;
        post("init", new FormBody.Builder()
                .add("inav_id", inavId)
                .add("access_token", accessToken)
                .add("room_id", roomId)
                .build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(-1, "网络异常，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject reply;
                try {
                    // An empty body, or one fastjson can't parse, leaves reply null and is
                    // reported as code -1.
                    reply = JSON.parseObject(response.body() == null ? "" : response.body().string());
                } catch (RuntimeException e) {
                    reply = null;
                }
                // Any code but 200, for example 401, goes to onFailure with the server's code and
                // msg.
                if (reply == null || reply.getIntValue("code") != 200) {
                    fail(reply == null ? -1 : reply.getIntValue("code"), reply == null ? "服务器异常" : reply.getString("msg"));
                    return;
                }
                // Stored on the HTTP thread before the success is posted, so enterRoom called from
                // onSuccess finds it.
                signalingUrl = reply.getJSONObject("data").getString("signaling_url");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }

            private void fail(final int code, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins the room as the one the attributes (JSON) describe.
     */
    public void enterRoom(String attributes) {
        // Before a successful init there is no address to connect to, so the call is ignored
        // without a report.
        if (signalingUrl == null) {
            return;
        }
        // Each call makes a new Room, with the proxy rather than the caller's delegate as its
        // listener.
        room = new Room(factory, events);
        // Uri.Builder percent-encodes the values, so attributes JSON such as {"a":1} travels
        // safely as signaling_url?room=R&token=T&attributes=%7B%22a%22%3A1%7D.
        room.connect(Uri.parse(signalingUrl).buildUpon()
                .appendQueryParameter("room", roomId)
                .appendQueryParameter("token", accessToken)
                .appendQueryParameter("attributes", attributes)
                .build().toString());
    }

    public Stream createLocalStream(org.json.JSONObject options, String attributes) {
        // Only one local stream is kept: the earlier one is disposed before the new one is made,
        // so a stream returned by an earlier call must not be used again.
        if (localStream != null) {
            localStream.dispose();
        }
        localStream = new Stream(context, eglBase, factory, options, attributes);
        return localStream;
    }

    /**
     * Publishes the local stream that createLocalStream made.
     */
    public void publish() {
        // Does nothing before enterRoom and createLocalStream have both run.
        if (room != null && localStream != null) {
            room.publish(localStream);
        }
    }

    public void unpublish() {
        if (room != null) {
            room.unpublish();
        }
    }

    /**
     * Sends layout 0.
     */
    public void broadcastRoom(int cmd, Callback callback) {
        broadcastRoom(cmd, 0, callback);
    }

    /**
     * cmd 1 starts the room's mixed stream, or changes its layout (17 grid, 0 with a share);
     * cmd 2 stops it.
     */
    public void broadcastRoom(int cmd, int layout, Callback callback) {
        // A null room id or token is sent as an empty string, so a broadcast before init still
        // reaches the server and the server's reply decides the result.
        post("broadcast", new FormBody.Builder()
                .add("room_id", roomId == null ? "" : roomId)
                .add("access_token", accessToken == null ? "" : accessToken)
                .add("cmd", String.valueOf(cmd))
                .add("layout", String.valueOf(layout))
                .build(), callback != null ? callback : new Callback() {
            // With no callback from the caller the reply is discarded.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases its connection back to the client's pool.
                response.close();
            }
        });
    }

    /**
     * The room is disconnected before the stream is disposed, and the EGL context the stream was
     * made with is released last.
     */
    public void release() {
        if (room != null) {
            room.disconnect();
            room = null;
        }
        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }
        eglBase.release();
    }
}
