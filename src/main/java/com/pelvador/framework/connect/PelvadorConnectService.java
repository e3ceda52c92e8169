/*
 * Bound Android service that keeps two socket connections, a message server and a chat server, for
 * client services subscribed to channels. Binding reads the user identity from the intent, drops
 * both sockets and starts a 5-second timer. While the service is not initialized, each timer tick
 * starts one background request for server addresses and a token. On success the service joins the
 * channels and opens the chat socket, and later ticks reconnect dropped sockets. join and leave
 * keep the client set and channel set in step, sending join and leave frames. Incoming messages
 * and socket state changes are posted to the main thread and delivered to clients.
 */
package com.pelvador.framework.connect;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.framework.VHAPI;
import com.pelvador.framework.PelvadorSDK;
import com.pelvador.logmanager.L;
import com.pelvador.logmanager.LogInfo;
import com.pelvador.logmanager.LogReporter;
import com.pelvador.message.ChatServer;
import com.pelvador.message.ConnectServer;
import com.pelvador.message.MessageServer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class PelvadorConnectService extends Service {
    private static final String TAG = "PelvadorConnectService";

    /**
     * Passed with each state change so a client can tell which of the two sockets changed.
     */
    public static final int SERVER_MSG = 1;
    public static final int SERVER_CHAT = 2;

    public ConnectBinder mBinder;
    private MessageServer mMsgServer;
    private ChatServer mChatServer;
    /**
     * CopyOnWriteArraySet lets the timer thread and posted main-thread loops iterate while join
     * and leave modify it. A service that is already present is rejected by add.
     */
    private CopyOnWriteArraySet<IVHService> services = new CopyOnWriteArraySet<IVHService>();
    /**
     * Distinct channel ids in insertion order. A channel stays here while any registered service
     * still uses that id.
     */
    private CopyOnWriteArraySet<String> channels = new CopyOnWriteArraySet<String>();

    private String mUserId           = "";
    private String mMsgServerURL     = "";
    private String mChatServerURL    = "";
    private String mMsgToken         = "";
    /**
     * False until an init response succeeds. While it is false, the protect timer keeps requesting
     * init instead of checking connections.
     */
    private boolean isInited         = false;
    private String userInfoStr       = "";//最新的一场会议的用户基础信息
    private boolean hide             = false;//最新的一场会议的是否隐藏id，true:隐藏，false:不隐藏；默认false
    /**
     * Sent as the channel id of every init request and recorded in init events. It is cleared when
     * the last service leaves.
     */
    private String firstJoinChannelID = ""; //第一场会议调用JOIN的频道id
    private PelvadorSDK.InitCallback initCallback;

    /**
     * Non-null only while an init request is running. attemptInit checks it, so at most one
     * request runs at a time.
     */
    private InitTask mInitTask;
    /**
     * Bound to the main looper, so client callbacks run on the main thread whichever thread the
     * sockets report from.
     */
    private Handler  mDelivery;

    private static final int PROTECT_MIL_SECONDS = 5 * 1000;
    private Timer     mTimer;
    private ProtectTask mProTask;

    /**
     * When the message socket connects, every known channel is joined again. This covers channels
     * added while it was down and channels joined before a drop.
     */
    ConnectServer.EventCallback msgCallback = new ConnectServer.EventCallback() {
        @Override
        public void onStateChanged(ConnectServer.State state) {
            Log.e(TAG, "onStateChanged: " + state.toString());
            sendConnectEvent(state, SERVER_MSG);
            switch (state) {
                case STATE_CONNECTED:
                    joinAllChannel();
                    break;
                case STATE_CONNECTING:
                    break;
                case STATE_FAILD:
                    break;
                case STATE_DISCONNECT:
                    break;
            }
        }
        @Override
        public void onMsg(String msg) {
            disPatchMsg(msg);
        }
    };
    /**
     * The chat socket needs no join step, because getChatURL puts the channel list into the URL
     * itself.
     */
    ConnectServer.EventCallback chatCallback = new ConnectServer.EventCallback() {
        @Override
        public void onStateChanged(ConnectServer.State state) {
            sendConnectEvent(state, SERVER_CHAT);
        }
        @Override
        public void onMsg(String msg) {
            disPatchMsg(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new ConnectBinder();
        mDelivery = new Handler(getMainLooper());
        mMsgServer = new MessageServer();
        mMsgServer.setEventCallback(msgCallback);
        mChatServer = new ChatServer();
        mChatServer.setEventCallback(chatCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind rereads the identity and restarts the init cycle.
        init(intent);
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        init(intent);
    }
    /**
     * Both sockets are dropped and isInited is reset before the timer starts. Its first tick runs
     * at once with delay 0 and so starts an init request.
     */
    private void init(Intent intent) {
        mUserId = intent.getStringExtra("third_party_user_id");
        userInfoStr = intent.getStringExtra("userInfo");
        hide = intent.getBooleanExtra("hide", false);
        isInited = false;
        disConnect();
        startProtect();
    }

    private void startProtect() {
        // Any earlier timer is cancelled first, so only one protect timer exists. Timer(true) runs
        // its thread as a daemon.
        stopProtect();
        mProTask = new ProtectTask();
        mTimer = new Timer(true);
        mTimer.schedule(mProTask, 0, PROTECT_MIL_SECONDS);
    }

    private void stopProtect() {
        if (mProTask != null) {
            mProTask.cancel();
            mProTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            // purge removes the cancelled tasks from the old timer's queue.
            mTimer.purge();
            mTimer = null;
        }
    }

    private void disConnect() {
        if (mMsgServer != null) {
            mMsgServer.disconnect();
        }
        if (mChatServer != null) {
            mChatServer.disconnect();
        }
    }

    private void reConnect() {
        // When the socket is down, connecting is enough, because its connected event joins all
        // channels. Otherwise the channels are joined again directly so the new hide flag is sent.
        if (mMsgServer.getState() == ConnectServer.State.STATE_DISCONNECT) {
            connect2MsgServer();
        } else {
            joinAllChannel();
        }
        // The chat socket is always reopened, since its URL carries the current channels and a
        // fresh timestamp.
        connect2ChatServer();
    }

    private void reConnectForUpdateUserInfo() {
        if (mMsgServer.getState() == ConnectServer.State.STATE_DISCONNECT) {
            connect2MsgServer();
        } else {
            //更新基础信息，进入多场
            leaveAllChannelForInfoChange();
            // Leaving first and then joining makes the server receive the new user info as context
            // for every channel.
            joinAllChannel();
        }
    }

    /**
     * Only the message socket and its token are dropped. connect2MsgServer returns early while the
     * token is empty, so nothing reconnects until a new init supplies one.
     */
    private void reConnectForIdChange() {
        if (mMsgServer != null) {
            mMsgServer.disconnect();
            mMsgToken = null;
        }
        isInited = false;
        startProtect();
    }
    /*多场次时，需等待第一次join，然后在次初始化新的会议，重连*/
    private void reConnectTestWhenFirstJoin() {
        // Unlike reConnectForIdChange, the socket and token are kept. The protect timer's next
        // tick starts an init request that carries the first channel id.
        isInited = false;
        startProtect();
    }

    private void connect2MsgServer() {
        // This is a no-op until an init response has stored both the token and the URL.
        if (TextUtils.isEmpty(mMsgToken) || TextUtils.isEmpty(mMsgServerURL)) {
            return;
        }
        mMsgServer.setToken(mMsgToken);
        mMsgServer.connect(mMsgServerURL);
    }

    private void connect2ChatServer() {
        // getChatURL returns null when there is no chat URL or no channel, and that null is passed
        // to connect as it is.
        mChatServer.connect(getChatURL());
    }

    public void setUserId(String userId) {
        // An unchanged id does nothing. Otherwise, if userInfoStr is not valid JSON, the id is not
        // copied into it, but the id change and the reconnect still happen.
        if (mUserId.equals(userId)) return;
        mUserId = userId;
        try {
            JSONObject userObj = new JSONObject(userInfoStr);
            userObj.put("third_party_user_id",mUserId);
            userInfoStr = userObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reConnectForIdChange();
    }


    public void setHide(Boolean isHide) {
        hide = isHide;
        // The hide flag only reaches the server through the join frames that reConnect sends.
        reConnect();
    }

    public boolean setUserInfo(String userInfo) {
        try {
            // Invalid JSON returns false and changes nothing. A missing id key gives an empty id,
            // because optString returns "" in that case.
            JSONObject userObj = new JSONObject(userInfo);
            mUserId = userObj.optString("third_party_user_id");
            userInfoStr = userInfo;
            reConnectForIdChange();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean updateUserInfo(String userInfo) {
        // The string is stored without parsing, so this method returns true for any input.
        userInfoStr = userInfo;
        reConnectForUpdateUserInfo();
        return true;
    }

    private void joinAllChannel() {
        if (channels.size() <= 0) return;
        for (String channel : channels) {
            JSONObject param = new JSONObject();
            try {
                // Each join frame carries the channel, the user id, the whole user info string as
                // context, and the hide flag. A JSONException skips only that channel.
                param.put("channel", channel)
                        .put("third_party_user_id", mUserId)
                        .put("context", userInfoStr)
                        .put("hide",hide)
                ;
                mMsgServer.join(param);
                L.i(TAG,"emit:"+param.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void leaveAllChannelForInfoChange() {
        if (channels.size() <= 0) return;
        for (String channel : channels) {
            JSONObject param = new JSONObject();
            try {
                // Leave frames use the same fields as join frames except hide.
                param.put("channel", channel)
                        .put("third_party_user_id", mUserId)
                        .put("context", userInfoStr)
                ;
                mMsgServer.leave(param);
                L.i(TAG,"service leave:"+channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getChatURL() {
        if (TextUtils.isEmpty(mChatServerURL)) return null;
        if (channels.size() <= 0) return null ;
        String sub = "";
        if (channels.size() > 0) {
            for (String channel : channels) {
                sub += "/" + channel;
            }
        }
        // Example: with base B and channels a then b, the result is
        // B/ws/a/b?_=<millis>&tag=0&time=&eventid=. The channel order follows the order they were
        // added.
        return mChatServerURL + "/ws" + sub + "?_=" + System.currentTimeMillis() + "&tag=0&time=&eventid=";
    }

    public void disPatchMsg(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        // Parsing happens on the main thread. Invalid JSON is dropped with a stack trace.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject msgObj = new JSONObject(msg);
                    // A message without a channel field yields "", which matches no client,
                    // because join rejects empty channel ids.
                    String channelId = msgObj.optString("channel");
                    for (IVHService service : services) {
                        if (service.getChannelId().equals(channelId)) {
                            service.onMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void join(final IVHService service) {
        if (service == null) return;
        if (TextUtils.isEmpty(service.getChannelId())) return;

        // A service that is already registered returns here without sending anything.
        if (services.add(service)) {
            // When another service already uses this channel, nothing is sent; the new service
            // simply starts receiving dispatched messages.
            if (channels.add(service.getChannelId())) {
                if (TextUtils.isEmpty(firstJoinChannelID)) {//第一次调用的join
                    //如果在初始化完成前间隔时间调用多场的join接口，将不会在joinAllChannel()中执行第一场join，所以当第一次join时将firstJoinChannelID传个初始化
                    firstJoinChannelID = service.getChannelId();//保存信标，对于多场会议分别使用
                    // The very first channel does not join directly. A new init request is started
                    // instead, and that request carries this channel id.
                    reConnectTestWhenFirstJoin();
                } else {
                    if (mMsgServer.getState() == ConnectServer.State.STATE_DISCONNECT) {
                        // When the socket is down, the join is left to the connected event, which
                        // joins every channel including this new one.
                        connect2MsgServer();
                    } else {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("channel", service.getChannelId())
                                    .put("third_party_user_id", mUserId)
                                    .put("context", userInfoStr)
                                    .put("hide", hide)
                            ;
                            mMsgServer.join(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The chat socket is reopened so its URL includes the new channel.
                    connect2ChatServer();
                }
            }
        }
    }

    public void leave(IVHService service) {
        if (service == null) return;
        if (TextUtils.isEmpty(service.getChannelId())) return;

        // Only the removal of the last service using a channel sends a leave frame and drops the
        // chat socket.
        if (services.remove(service)) {
            boolean hasRef = false;
            for (IVHService s : services) {
                if (s.getChannelId().equals(service.getChannelId())) {
                    hasRef = true;
                    break;
                }
            }
            if (!hasRef) {
                if (channels.contains(service.getChannelId())) {
                    // The channel is removed before any connect, so the join that follows a
                    // connected event no longer includes it.
                    channels.remove(service.getChannelId());
                }
                if (mMsgServer.getState() == ConnectServer.State.STATE_DISCONNECT) {
                    connect2MsgServer();
                } else {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("channel", service.getChannelId())
                                .put("third_party_user_id", mUserId)
                                .put("context", userInfoStr)
                        ;
                        mMsgServer.leave(param);
                        L.i(TAG,"service leave:"+service.getChannelId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (mChatServer != null) {
                    // The chat socket is not reopened here; reconnecting it is left to the protect
                    // timer's check of the chat state.
                    mChatServer.disconnect();
                }
            }
            // Resetting this makes the next first join start a new init cycle.
            if (services.size() <= 0) firstJoinChannelID = ""; //当解绑所有service的时候，这个值要清空
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // An init still in flight is cancelled, so its result joins and connects nothing.
        if (mInitTask != null) mInitTask.cancel(false);
        // Stopping the timer stops further init attempts and reconnects while no client is bound.
        stopProtect();
        disConnect();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The callback is cleared first, so an init result that is still delivered does not call
        // back into a destroyed owner.
        initCallback = null;
        if (mInitTask != null) mInitTask.cancel(false);
        disConnect();
        stopProtect();
        super.onDestroy();
    }

    private boolean checkConnect() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            // This returns true only when an active network exists and reports itself as
            // available.
            if (info.isAvailable()) return true;
        }
        return false;
    }

    public void sendConnectEvent(final ConnectServer.State state, final int type) {
        // With no clients, nothing is posted. Otherwise every client receives the state and the
        // socket type on the main thread.
        if (services.size() <= 0) return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                for (IVHService service : services) {
                    service.onConnectStateChanged(state, type);
                }
            }
        });
    }

    public interface OnConnectStateChangedListener {
        void onStateChanged(ConnectServer.State state,int type);
    }

    public class ConnectBinder extends Binder {
        public PelvadorConnectService getService() {
            return PelvadorConnectService.this;
        }
    }

    /**
     * This runs on the Timer's own thread, not on the main thread.
     */
    class ProtectTask extends TimerTask {
        @Override
        public void run() {
            //防崩溃机制：每5秒检查服务的状态
            if (!isInited) {//初始化失败又尝试初始化
                attemptInit(firstJoinChannelID);//尝试重新初始化拿地址
            } else {
                //常规连接检查
                if (services.size() > 0) {
                    // Reconnects are tried only while clients exist and a network is available.
                    if (checkConnect()) {
                        if (mMsgServer.getState() == ConnectServer.State.STATE_DISCONNECT) {
                            //消息服务断开，如果有模块使用，则尝试重连
                            connect2MsgServer();
                        }
                        if (mChatServer.getState() == ConnectServer.State.STATE_DISCONNECT) {
                            connect2ChatServer();
                        }
                    }
                }
            }
        }
    }

    private void attemptInit(String channelId) {
        // An init request that is already in flight makes this call a no-op.
        if (mInitTask != null) return;
        mInitTask = new InitTask();
        mInitTask.execute(channelId);
    }
    /**
     * The input is the channel id for the init request, and the result is the raw JSON response
     * text.
     */
    public class InitTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The network request runs on the background thread.
            return VHAPI.initSDK(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread. Clearing the task first lets a later tick start
            // another attempt after a failure.
            mInitTask = null;
            try {
                JSONObject initObj = new JSONObject(result);
                String msg = initObj.optString("msg");
                int code = initObj.optInt("code");
                // A code other than 200 leaves isInited false, so the next timer tick retries.
                if (code != 200) {//HTTP 请求异常
                    L.e(TAG, "初始化失败:" + msg);
                    if (initCallback != null) {
                        initCallback.onFailure(msg);
                    }
                    trackInitEvent(code + ":" + msg);
                } else {
                    JSONObject data = initObj.optJSONObject("data");
                    // A response without a data object is treated as a failure even when its code
                    // is 200.
                    if (data == null) {
                        L.e(TAG, "初始化失败:" + msg);
                        if (initCallback != null) {
                            initCallback.onFailure(msg);
                        }
                        trackInitEvent(code + ":" + msg);
                        return; // 返回值为空
                    }
                    // Branch taken when a previous init already set a server URL and the new one
                    // differs: both sockets are dropped and the protect timer reconnects them to
                    // the new addresses on its next tick, because channels are not joined here.
                    if (!TextUtils.isEmpty(mMsgServerURL) && !data.getString("socket_server").equals(mMsgServerURL)) {//地址发生改变后重连
                        mMsgServerURL = data.getString("socket_server");
                        mChatServerURL = data.getString("nginx_server");
                        mMsgToken = data.getString("connection_token");
                        if (mMsgServer != null) {
                            mMsgServer.disconnect();
                        }
                        if (mChatServer != null) {
                            mChatServer.disconnect();
                        }

                        PelvadorSDK.getInstance().mDocHost = data.optString("document_server");
                        PelvadorSDK.getInstance().mLogHost = data.optString("log_server");
                        JSONObject docCfgObj = data.optJSONObject("document_config");
                        if (docCfgObj != null) {
                            // optString gives the "ext" array as JSON text, or "" when it is absent.
                            PelvadorSDK.getInstance().documentExt =  docCfgObj.optString("ext");
                            PelvadorSDK.getInstance().documentMaxSize =docCfgObj.optInt("maxSize");
                        }

                        // On this path no channels are joined and the timer is not restarted. The
                        // next regular tick, now with isInited true, reconnects the sockets that
                        // were dropped.
                        isInited = true;
                        L.i(TAG,"SDK Join初始化完成！");
                        if (initCallback != null) {
                            initCallback.onSuccess();
                        }
                    } else {//首次链接或服务地址未变
                        // Values from data are stored before getLogInfo runs, because getLogInfo
                        // reads mLogHost from the SDK instance.
                        mMsgServerURL = data.getString("socket_server");
                        mChatServerURL = data.getString("nginx_server");
                        mMsgToken = data.getString("connection_token");

                        PelvadorSDK.getInstance().mDocHost = data.optString("document_server");
                        PelvadorSDK.getInstance().mLogHost = data.optString("log_server");
                        JSONObject docCfgObj = data.optJSONObject("document_config");
                        if (docCfgObj != null) {
                            PelvadorSDK.getInstance().documentExt =  docCfgObj.optString("ext");
                            PelvadorSDK.getInstance().documentMaxSize =docCfgObj.optInt("maxSize");
                        }

                        //全局埋点
                        getLogInfo(data.optJSONObject("log_info"));
                        trackInitEvent();
                        isInited = true;
                        joinAllChannel();
                        connect2ChatServer();
                        // Restarting the timer makes its next tick run at once. With isInited now
                        // true, that tick connects the message socket if it is still down, and the
                        // joins follow on its connected event.
                        startProtect();
                        L.i(TAG,"SDK初始化完成！");
                        if (initCallback != null) {
                            initCallback.onSuccess();
                        }
                    }
                }
            } catch (Exception e) {
                if (initCallback != null) {
                    initCallback.onFailure(e.getMessage());
                }
                L.e(TAG, "初始化失败:" + e.getMessage());
                isInited = false;
                trackInitEvent("-2");
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // onCancelled runs instead of onPostExecute after cancel, so the task reference is
            // cleared and the service stays uninitialized.
            mInitTask = null;
            isInited = false;
        }
    }

    /**
     * 统计sdk初始化事件
     * @param errMsg errCode:errMsg
     */
    private void trackInitEvent(String errMsg) {
        // The error is handed to the reporter before the event is recorded with the false flag and
        // the first channel id.
        LogReporter.getInstance().setErr(errMsg);
        JSONObject params = new JSONObject();
        try {
            params.put("firstChannelId",firstJoinChannelID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().onCollection("2001",false,params);
    }

    private void trackInitEvent() {
        JSONObject params = new JSONObject();
        try {
            params.put("firstChannelId",firstJoinChannelID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the event is recorded with the first channel id and no error.
        LogReporter.getInstance().onCollection("2001",params);
    }

    public boolean isInited() {
        return isInited;
    }

    private void getLogInfo(JSONObject info) {
        LogInfo logInfo = LogInfo.getInstance();
        // The shared LogInfo is left unchanged when the response has no log_info object.
        if (info == null) return;
        logInfo.initStaticData(PelvadorSDK.getInstance().getAPP_ID(),PelvadorSDK.getInstance().mIMEI,PelvadorSDK.getInstance().mLogHost,LogInfo.PLANTFORM_SDK,LogInfo.UNIT_PAAS);
        logInfo.initBaseData(info);
    }

    public void setInitCallback(PelvadorSDK.InitCallback initCallback) {
        // The callback is invoked from onPostExecute on the main thread, on both success and
        // failure.
        this.initCallback = initCallback;
    }
}
