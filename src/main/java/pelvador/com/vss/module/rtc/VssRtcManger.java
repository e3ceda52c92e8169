/*
 * Runs one live audio and video room session as a process-wide singleton. getInstance creates the
 * VHInteractive client, wired to a VssRoomCallback. speak then initialises the client with the
 * room data inherited from BasePresenter, optionally builds the local stream, and enters the room.
 * After that, publish, unPublish and noSpeak take the local stream on or off the air, and
 * leaveRoom tears everything down. The client, local stream and external listener sit in static
 * fields shared by the singleton and the static nested callback, so leaveRoom can null them all
 * and the next getInstance starts a fresh session. Most room-control requests check VssRoleManger
 * permissions, then post a parameter map through ApiFactory and report to a CallBack, while SDK
 * room events reach IVssRtcLister on the main thread.
 */
package pelvador.com.vss.module.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.ilss.VHInteractive;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pelvador.com.vss.CallBack;
import pelvador.com.vss.api.ApiFactory;
import pelvador.com.vss.api.HttpManager;
import pelvador.com.vss.module.role.VssRoleManger;
import pelvador.com.vss.module.room.VssRoomManger;
import pelvador.com.vss.utils.rxutils.BasePresenter;
import pelvador.com.vss.utils.rxutils.ResponseTransformer;
import pelvador.com.vss.utils.schedulers.SchedulerProvider;

/**
 * roomInfo, vssToken, roomId, getDefaultParam, addSubscribe and dealError are not declared here,
 * so they come from BasePresenter. roomInfo, vssToken and roomId are also reached from the static
 * nested callback without an instance, so they are static. Each HTTP action uses the same
 * pipeline: the request body is built from the map by HttpManager, passed through
 * ResponseTransformer.handleResult and the SchedulerProvider schedulers, and registered with
 * addSubscribe. Failures go to dealError with the callback and a log tag.
 */
public class VssRtcManger extends BasePresenter {
    private static String TAG = "VssRtcManger";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     * leaveRoom sets this back to null so a later getInstance builds a new session.
     */
    private static volatile VssRtcManger instance;

    /**
     * Static and shared with VssRoomCallback. It is set only through setRtvLister and cleared only
     * by leaveRoom.
     */
    private static IVssRtcLister iVssRtcLister;//外部信令监听
    /**
     * Created together with instance in getInstance and nulled in leaveRoom. Most methods check it
     * for null before use because it may already have been released.
     */
    private static VHInteractive pelvadorRTC;//互动对象
    /**
     * The single local stream for the session. initLocalStream disposes the previous one before
     * creating a replacement, and leaveRoom disposes it on teardown.
     */
    private static Stream localStream;//本地流
    /**
     * 获取实例
     *
     * @param context
     * @return
     */
    public static VssRtcManger getInstance(Context context) {
        // A missing roomInfo is only logged; creation still continues. Methods that later read
        // roomInfo, such as publish, speak and noSpeak, need it to be set by then.
        if (roomInfo == null) {
            Log.e(TAG, "room data error");
        }
        // The context is used only when the client is first built. While an instance exists, later
        // calls ignore their context argument and return the same object.
        if (instance == null) {
            synchronized (VssRtcManger.class) {
                if (instance == null) {
                    instance = new VssRtcManger();
                    // The room delegate is a static nested class with no reference to this
                    // instance, so it works through the static fields and the static instance.
                    pelvadorRTC = new VHInteractive(context, new VssRoomCallback());
                    pelvadorRTC.setOnMessageListener(new VHInteractive.OnMessageListener() {
                        @Override
                        public void onMessage(JSONObject message) {
                            // Generic messages are only logged and are not forwarded to the
                            // external listener.
                            Log.e(TAG, "onMessage     " + message);
                        }

                        @Override
                        public void onRefreshMemberState() {
                            Log.e(TAG, "onRefreshMemberState     ");
                            // Unlike the VssRoomCallback events, these two member notifications
                            // are forwarded directly on whatever thread the SDK calls from, not
                            // posted to the main looper.
                            if (iVssRtcLister!=null){
                                iVssRtcLister.onRefreshMemberState();
                            }
                        }

                        @Override
                        public void onRefreshMembers(JSONObject members) {
                            Log.e(TAG, "onRefreshMembers     " + members);
                            if (iVssRtcLister!=null){
                                iVssRtcLister.onRefreshMembers(members);
                            }
                        }
                    });
                }
            }
        }
        return instance;
    }

    public static VHInteractive getPelvadorRTC() {
        return pelvadorRTC;
    }
    /**
     * Builds the session's local stream. With null options, a default profile is filled in: role
     * name "1" gets a 640x480 frame and bitrates of 400 min, 700 current and 1000 max kbps, while
     * any other role gets 480x360 and no bitrate keys. Both cases request audio and video with
     * numSpatialLayers 2.
     */
    private Stream initLocalStream(JSONObject options,String attrs){
        if (options==null){
            options=new JSONObject();
            try {
                if ("1".equals(roomInfo.getRole_name())){
                    options.put("minBitrateKbps",400);
                    options.put("currentBitrateKbps",700);
                    options.put("maxBitrateKbps",1000);
                    options.put("frameResolutionType", Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution640x480.getValue());
                }else {
                    options.put("frameResolutionType", Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution480x360.getValue());
                }
                options.put("streamType", Stream.PelvadorStreamType.PelvadorStreamTypeAudioAndVideo.getValue());
                options.put("numSpatialLayers", 2);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error this returns before anything is disposed, so the caller gets
                // whatever stream already existed, which may be null.
                return localStream;
            }
        }

        // Disposing and nulling first guarantees that only one local stream is held at a time. Any
        // earlier stream is gone after this method, even if it was rendering.
        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }
        String attr=attrs;
        // An empty or null attrs is replaced with {"role": <role name>}. For example, speak
        // passing "" lands here and sends role-only attributes without a nickName.
        if (TextUtils.isEmpty(attr)){
            JSONObject attributes = new JSONObject();
            try {
                attributes.put("role", roomInfo.getRole_name());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            attr=attributes.toString();

        }

        localStream = pelvadorRTC.createLocalStream(options, attr);
        return localStream;
    }
    /**
     * 采集并上麦
     */
    public void publish(CallBack callBack) {
        // Without push permission, this returns without calling the callback at all. A caller
        // waiting on onSuccess or onError gets neither.
        if (!VssRoleManger.getInstance().canPushStream()){
            Log.e(TAG, "没有推流权限");
            return;
        }
        if (pelvadorRTC == null) {
            Log.e(TAG, "pelvadorRTC is empty");
            return;
        }
        // Only logged. publish() is still called on the client, which then has no local stream
        // created through this class.
        if (localStream == null) {
            Log.e(TAG, "localStream is empty");
        }
        // Role name "1" publishes straight away and reports success with null. Every other role
        // must first get server approval through vssSpeak, and publishes only in that success
        // branch, forwarding the "success" string vssSpeak passes.
        if ("1".equals(roomInfo.getRole_name())) {
            pelvadorRTC.publish();
            if (callBack!=null){
                callBack.onSuccess(null);
            }
        } else {
            vssSpeak(new CallBack() {
                @Override
                public void onSuccess(Object params) {
                       pelvadorRTC.publish();
                       if (callBack!=null){
                           callBack.onSuccess(params);
                       }
                }

                @Override
                public void onError(int code, String msg) {
                    if (callBack!=null){
                        callBack.onError(code,msg);
                    }
                }
            });
        }
    }

    /**
     * 取消推流
     */
    public void unPublish() {
        if(pelvadorRTC == null) {
            return;
        }
        // Unpublishing is attempted only when the local stream exists and already carries a stream
        // id.
        if (localStream != null && !TextUtils.isEmpty(localStream.streamId)) {
            pelvadorRTC.unpublish();
        }
    }

    public static void leaveRoom(){
        leaveRoom(true);
    }
    /**
     * Teardown order matters: listeners are detached first so no callbacks arrive during release.
     * The optional noSpeak runs while pelvadorRTC is still non-null, because noSpeak does nothing
     * once it is null. After this, all statics are null and getInstance builds a fresh session.
     */
    public static void leaveRoom(boolean isSendNoSpeak) {
        if (pelvadorRTC == null) {
            return;
        }
        // Stats are stopped before release so the stream is no longer reporting while the client
        // shuts down.
        if (localStream!=null){
            localStream.stopStats();
        }
        pelvadorRTC.setListener(null);
        pelvadorRTC.setOnConnectChangedListener(null);
        pelvadorRTC.setOnMessageListener(null);
        // noSpeak only acts while instance exists, so passing false skips both the unpublish and
        // the server-side or broadcast end of speaking. Only local teardown remains.
        if (isSendNoSpeak) {
            if(instance != null){
                instance.noSpeak();
            }


        }
        try {
            pelvadorRTC.release();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            if (instance != null) {
                instance = null;
            }
            if (localStream != null) {
                localStream.dispose();
                localStream = null;
            }
            pelvadorRTC = null;
        }
        if (instance != null) {
            instance = null;
        }
        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }
        pelvadorRTC = null;
        // Cleared only on this path. After the next getInstance, the caller must call setRtvLister
        // again or no room events are delivered.
        iVssRtcLister = null;
    }
    /**
     * @param options
     * @return 创建本地流
     */
    public Stream createLocalStream(JSONObject options) {
        // Always builds a fresh stream, disposing any existing one, unlike the two-argument
        // overload.
        return initLocalStream(options, null);
    }
    /**
     * Reuses the existing stream when there is one, ignoring the given options and attrs. A new
     * stream is built only when none exists.
     */
    public Stream createLocalStream(JSONObject options, String attrs) {
        if (localStream == null) {
            Log.e(TAG, "localStream is empty");
            return initLocalStream(options, attrs);
        }
        return localStream;
    }

    /**
     * Logs but still returns null when no stream has been created, so callers must null-check.
     */
    public static Stream getLocalStream() {
        if (localStream == null) {
            Log.e(TAG, "localStream is empty");
        }
        return localStream;
    }

    /**
     * Replaces the shared reference without disposing the previous stream. From then on, this
     * class treats the given stream as its own, and initLocalStream or leaveRoom will dispose it.
     */
    public static void setLocalStream(Stream localStream) {
        VssRtcManger.localStream = localStream;
    }

    /**
     * 监听VSS信令
     *
     * @param lister
     */
    public void setRtvLister(IVssRtcLister lister) {
        // A null listener is ignored, so this method cannot detach a listener. Only leaveRoom
        // clears it.
        if (lister == null) {
            Log.e(TAG, "lister empty");
        } else {
            iVssRtcLister = lister;
        }
    }

    /**
     * 设置自己的音视频状态
     *
     * @param device    设备
     * @param status    状态
     * @param callBack
     */
    public void setDeviceStatus(String device, String status, CallBack callBack) {
        // The empty user id routes to the "set my own device" branch of the four-argument
        // overload.
        setDeviceStatus(device, status, "", callBack);

    }

    /**
     * 设置音视频状态
     *
     * @param device    设备
     * @param status    状态
     * @param d_user_id 用户id，为空时设置自己
     * @param callBack
     */
    public void setDeviceStatus(String device, String status, String d_user_id, CallBack callBack) {
        // The map is built before the permission check, but nothing is sent if either check fails.
        // The receive_account_id target is the caller's own third-party id when d_user_id is
        // empty, and d_user_id otherwise.
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 5);
        map.put("device", device);
        map.put("status", status);
        String receive_account_id;
        if (TextUtils.isEmpty(d_user_id)){
            receive_account_id=roomInfo.getThird_party_user_id();
            // Changing your own devices and changing someone else's are governed by different
            // permissions. Both refusals report code 1001, the code every permission refusal in
            // this class uses.
            if (!VssRoleManger.getInstance().canOpenCameraVoice()){
                if (callBack!=null){
                    callBack.onError(1001,"没有开关自己的音视频权限");
                }
                Log.e(TAG,"没有开关自己的音视频权限");
                return;
            }

        }else {
            if (!VssRoleManger.getInstance().canChangeOtherVoiceCamera()){
                if (callBack!=null){
                    callBack.onError(1001,"没有开关别人的音视频权限");
                }
                Log.e(TAG,"没有开关别人的音视频权限");
                return;
            }
            receive_account_id=d_user_id;
        }
        map.put("receive_account_id", receive_account_id);
        addSubscribe(ApiFactory.getApiSingleton().setDeviceStatus(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }


    /**
     * @param layout 布局类型
     * @param callBack
     */
    public void setStream(String layout, String definition, CallBack callBack) {
        // No permission check is made here; the layout and definition strings are sent as given.
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        map.put("layout", layout);
        map.put("definition", definition);

        addSubscribe(ApiFactory.getApiSingleton().setStream(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 申请上麦
     *
     * @param callBack
     */
    public void apply(CallBack callBack) {
        // Refusal calls onError(1001, ...) and returns before any request is built.
        if (!VssRoleManger.getInstance().canApplySpeak()){
            if (callBack!=null){
                callBack.onError(1001,"没有申请上麦权限");
            }
            Log.e(TAG,"没有申请上麦权限");
            return;
        }
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 2);
        addSubscribe(ApiFactory.getApiSingleton().apply(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        // The raw response string left after handleResult is passed to the
                        // callback, unlike the device and layout calls, which report null.
                        callBack.onSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 上麦
     *
     * @param callBack
     */
    public void vssSpeak(CallBack callBack) {
        // Goes through the static instance rather than this, so once leaveRoom has cleared the
        // singleton the request is silently skipped and the callback never fires.
        if (instance == null) {
            return;
        }
        HashMap<String, String> map = instance.getDefaultParam(vssToken, roomId, 3);
        instance.addSubscribe(ApiFactory.getApiSingleton().speak(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        // Success always reports the literal "success", not the server's response
                        // string.
                        callBack.onSuccess("success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // leaveRoom may have run while the request was in flight. In that case the
                        // error is dropped and the callback gets nothing.
                        if (instance == null) {
                            return;
                        }
                        instance.dealError(throwable, callBack, TAG + "   speak");
                    }
                }));
    }

    /**
     * 拒绝邀请
     *
     * @param callBack
     */
    public void rejectInvite(CallBack callBack) {
        if (!VssRoleManger.getInstance().canOperateInviteSpeak()){
            if (callBack!=null){
                callBack.onError(1001,"没有操控别人上麦控制权限");
            }
            Log.e(TAG,"没有操控别人上麦控制权限");
            return;
        }
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        // account_id is the caller's third-party user id, while receive_account_id is the caller's
        // numeric account id turned into a string. Both come from roomInfo, not from an argument.
        map.put("account_id", roomInfo.getThird_party_user_id());
        map.put("receive_account_id", String.valueOf(roomInfo.getAccount_id()));
        addSubscribe(ApiFactory.getApiSingleton().rejectInvite(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 取消申请
     *
     * @param callBack
     */
    public void cancelApply(CallBack callBack) {

        // There is no permission check; the caller's own third-party id is sent as account_id.
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 3);
        map.put("account_id", roomInfo.getThird_party_user_id());
        addSubscribe(ApiFactory.getApiSingleton().cancelApply(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 同意邀请
     *
     * @param callBack
     */
    public void agreeInvite(CallBack callBack) {
        if (!VssRoleManger.getInstance().canOperateInviteSpeak()){
            if (callBack!=null){
                callBack.onError(1001,"没有操控别人上麦控制权限");
            }
            Log.e(TAG,"没有操控别人上麦控制权限");
            return;
        }
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        // Only the caller's numeric account id is added here; no account_id key is sent, unlike
        // rejectInvite.
        map.put("receive_account_id", String.valueOf(roomInfo.getAccount_id()));
        addSubscribe(ApiFactory.getApiSingleton().agreeInvite(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 下麦
     */
    public void noSpeak() {
        // Does nothing once the client is gone. This is why leaveRoom calls it before releasing.
        if (pelvadorRTC!=null){
            if (localStream != null) {
                pelvadorRTC.unpublish();
            }
            if ("1".equals(roomInfo.getRole_name())) {
                pelvadorRTC.broadcastRoom(2, null);
                VssRoomManger.getInstance().roomEndLive(null);
            } else {
                noSpeak(null, null);
            }
        }
    }

    /**
     * 下麦，userId为空时下麦自己
     *
     * @param userId
     * @param callBack
     */
    public void noSpeak(String userId, CallBack callBack) {

        // An empty userId targets the caller and needs canOnSpeak; any other id targets that user
        // and needs canOperateOtherOnSpeak.
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 3);
        String receive_account_id;
        if (TextUtils.isEmpty(userId)){
            receive_account_id=roomInfo.getThird_party_user_id();
            if (!VssRoleManger.getInstance().canOnSpeak()){
                if (callBack!=null){
                    callBack.onError(1001,"没有下麦控制权限");
                }
                Log.e(TAG,"没有下麦控制权限");
                return;
            }
        }else {
            receive_account_id=userId;
            if (!VssRoleManger.getInstance().canOperateOtherOnSpeak()){
                if (callBack!=null){
                    callBack.onError(1001,"没有下麦他人控制权限");
                }
                Log.e(TAG,"没有下麦他人控制权限");
                return;
            }
        }
        map.put("receive_account_id", receive_account_id);
        addSubscribe(ApiFactory.getApiSingleton().nospeak(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG + "   nospeak");
                    }
                }));
    }

    /**
     * 互动初始化并进入房间
     *
     * @param isCreate
     * @param option
     * @param callBack
     */
    public void speak(boolean isCreate, JSONObject option, CallBack callBack) {
        // Forwards null attrs, which selects the default {nickName, role} attributes when isCreate
        // is true.
        speak( isCreate,  option,null,  callBack);
    }

    /**
     * Initialises the client, optionally creates the local stream, then enters the room. Call this
     * after getInstance and before publish, because publish relies on the client and the stream
     * set up here. callBack must be non-null because it is invoked without a check. Failures
     * report -1 or the SDK error code.
     */
    public void speak(boolean isCreate, JSONObject option,String attrs, CallBack callBack) {
        if (pelvadorRTC == null) {
            Log.e(TAG, " speak data error");
            callBack.onError(-1, " speak data error");
            return;
        }
        // Uses the same default profile as initLocalStream, so a null option yields identical
        // settings whichever path builds the stream.
        if (option == null) {
            option = new JSONObject();
            try {
                if ("1".equals(roomInfo.getRole_name())){
                    option.put("minBitrateKbps",400);
                    option.put("currentBitrateKbps",700);
                    option.put("maxBitrateKbps",1000);
                    option.put("frameResolutionType", Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution640x480.getValue());
                }else {
                    option.put("frameResolutionType", Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution480x360.getValue());
                }
                option.put("streamType", Stream.PelvadorStreamType.PelvadorStreamTypeAudioAndVideo.getValue());
                option.put("numSpatialLayers", 2);
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError(-1, " option data error");
                return;
            }
        }
        // The anonymous InitCallback can only capture an effectively final variable, and option
        // was reassigned above, so it is copied here.
        JSONObject finalOption = option;

        pelvadorRTC.init(roomInfo.getInav_id(), roomInfo.getPaas_access_token(), roomInfo.getRoom_id(), new VHInteractive.InitCallback() {

            @Override
            public void onSuccess() {
                // A null attrs gets {nickName, role}, both taken from roomInfo. A non-null but
                // empty attrs is passed on, and initLocalStream then swaps it for role-only
                // attributes. Either way, any earlier local stream is disposed.
                if (isCreate) {
                    if (attrs==null){
                        JSONObject attributes = new JSONObject();
                        try {
                            attributes.put("nickName",roomInfo.getThird_party_user_id());
                            attributes.put("role", roomInfo.getRole_name());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        initLocalStream(finalOption, attributes.toString());
                    }else {
                        initLocalStream(finalOption, attrs);
                    }

                }
                // The third-party user id is used as both join_uid and join_uname. The remote side
                // reads join_role from these attributes again in onDidConnect.
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("join_uid", roomInfo.getThird_party_user_id());
                    jsonObject.put("join_uname",  roomInfo.getThird_party_user_id());
                    jsonObject.put("join_role",  roomInfo.getRole_name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pelvadorRTC.enterRoom(jsonObject.toString());
                // Success is reported as soon as enterRoom has been called; the actual connection
                // is signalled later through onDidConnect and onDidChangeStatus.
                callBack.onSuccess("success");
            }

            @Override
            public void onFailure(int vhErrorCode, String errorMsg) {
                // 失败
                Log.e(TAG, errorMsg);
                callBack.onError(vhErrorCode, errorMsg);
            }
        });
    }

    /**
     * 同意申请
     *
     * @param userId   被申请人
     * @param callBack
     */
    public void agreeApply(String userId, CallBack callBack) {
        if (!VssRoleManger.getInstance().canOperateInviteSpeak()){
            if (callBack!=null){
                callBack.onError(1001,"没有同意上麦控制权限");
            }
            Log.e(TAG,"没有同意上麦控制权限");
            return;
        }
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 3);
        // userId is sent as receive_account_id without checking for empty values.
        map.put("receive_account_id", userId);
        addSubscribe(ApiFactory.getApiSingleton().agreeApply(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 踢出或取消踢出
     *
     * @param userId   被申请人
     * @param status
     * @param callBack
     */
    public void setKicked(String userId, String status, CallBack callBack) {
        // Kicking and un-kicking share one permission and one request; status decides which one
        // the server applies.
        if (!VssRoleManger.getInstance().canChatKickOut()){
            if (callBack!=null){
                callBack.onError(1001,"没有踢出或取消踢出权限");
            }
            Log.e(TAG,"没有踢出或取消踢出权限");
            return;
        }
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        map.put("receive_account_id", userId);
        map.put("status", status);
        addSubscribe(ApiFactory.getApiSingleton().setKicked(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 上主画面
     *
     * @param userId   被申请人
     * @param callBack
     */
    public void setMainScreen(String userId, CallBack callBack) {
        // Anyone can send this request; there is no VssRoleManger check.
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        map.put("receive_account_id", userId);
        addSubscribe(ApiFactory.getApiSingleton().setMainScreen(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 设置文档权限
     * @param userId   被设置人的join_id
     * @param joinId   自己的join_id
     * @param callBack
     */
    public void setDocPermission(String userId, String joinId, CallBack callBack) {
        if (!VssRoleManger.getInstance().canDocwhiteBoard()){
            if (callBack!=null){
                callBack.onError(1001,"没有设置文档白板权限权限");
            }
            Log.e(TAG,"没有设置文档白板权限权限");
            return;
        }
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        // The join id of the target and the caller's own join id are sent together, not account
        // ids.
        map.put("receive_join_id", userId);
        map.put("join_id", joinId);
        addSubscribe(ApiFactory.getApiSingleton().setDocPermission(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 拒绝上麦
     *
     * @param userId   被申请人
     * @param callBack
     */
    public void rejectApply(String userId, CallBack callBack) {
        if (!VssRoleManger.getInstance().canOperateInviteSpeak()){
            if (callBack!=null){
                callBack.onError(1001,"没有拒绝用户上麦申请控制权限");
            }
            Log.e(TAG,"没有拒绝用户上麦申请控制权限");
            return;
        }
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        map.put("receive_account_id", userId);
        addSubscribe(ApiFactory.getApiSingleton().rejectApply(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 主持人设置用户是否允许举手
     *
     * @param status   举手开关状态
     * @param callBack
     */
    public void setHandsUp(String status, CallBack callBack) {
        if (!VssRoleManger.getInstance().canRaiseHandSwitch()){
            if (callBack!=null){
                callBack.onError(1001,"没有设置举手控制权限");
            }
            Log.e(TAG,"没有设置举手控制权限");
            return;
        }
        // Only status is added; the setting applies to the whole room rather than to one user.
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 3);
        map.put("status", status);
        addSubscribe(ApiFactory.getApiSingleton().setHandsup(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 邀请用户上麦
     *
     * @param userId   被申请人
     * @param callBack
     */
    public void invite(String userId, CallBack callBack) {
        // Inviting uses canInviteSpeak, while agreeing to or rejecting invites and applications
        // all use canOperateInviteSpeak.
        if (!VssRoleManger.getInstance().canInviteSpeak()){
            if (callBack!=null){
                callBack.onError(1001,"没有邀请用户上麦控制权限");
            }
            Log.e(TAG,"没有邀请用户上麦控制权限");
            return;
        }
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        map.put("receive_account_id", userId);
        addSubscribe(ApiFactory.getApiSingleton().invite(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * 禁言或取消禁言
     *
     * @param userId   被操作人
     * @param status   禁言状态
     * @param callBack
     */
    public void setBanned(String userId, String status, CallBack callBack) {
        if (!VssRoleManger.getInstance().canChatBanned()){
            if (callBack!=null){
                callBack.onError(1001,"没有禁言或取消禁言控制权限");
            }
            Log.e(TAG,"没有禁言或取消禁言控制权限");
            return;
        }
        // Same request shape as setKicked: a target user plus a status string that selects banning
        // or lifting the ban.
        HashMap<String, String> map = getDefaultParam(vssToken, roomId, 4);
        map.put("receive_account_id", userId);
        map.put("status", status);
        addSubscribe(ApiFactory.getApiSingleton().setBanned(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                .compose(SchedulerProvider.getInstance().applySchedulers())//
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * Receives SDK room events. Because the class is static and has no outer reference, it reads
     * the shared static fields, and every event meant for the listener is posted to the main
     * looper.
     */
    public static class VssRoomCallback implements Room.RoomDelegate {
        /**
         * Repeats vssSpeak's server request so it can be made from this static context through the
         * static instance. Both the request and its error handling are skipped once leaveRoom has
         * cleared instance.
         */
        void speak(CallBack callBack) {
            if (instance == null) {
                return;
            }
            HashMap<String, String> map = instance.getDefaultParam(vssToken, roomId, 3);
            instance.addSubscribe(ApiFactory.getApiSingleton().speak(HttpManager.getRequestBody(map)).compose(ResponseTransformer.handleResult())//
                    .compose(SchedulerProvider.getInstance().applySchedulers())//
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            if (callBack == null) {
                                return;
                            }
                            callBack.onSuccess("success");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            if (instance == null) {
                                return;
                            }
                            instance.dealError(throwable, callBack, TAG + "   speak");
                        }
                    }));
        }

        /**
         * 连接成功
         *
         * @param room
         * @param user
         */
        @Override
        public void onDidConnect(Room room, JSONObject user) {
            Log.e(TAG, "onDidConnect");
            JSONObject attributes = null;
            // The remote user's attributes arrive as a JSON string under user.attributes. If that
            // key is missing, optString gives "", parsing throws, attributes stays null, and role
            // becomes "".
            JSONObject jsonObject = user.optJSONObject("user");
            if (jsonObject!=null){
                try {
                    attributes = new JSONObject(jsonObject.optString("attributes"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String role = attributes == null ? "" : attributes.optString("join_role");
            //订阅远端流
            for (Stream remoteStream : room.getRemoteStreams()) {
                room.subscribe(remoteStream);
            }

            // Publishes only when the join_role read back is "1" and a local stream exists. It
            // then calls the server speak request with no callback, so its result is visible only
            // in dealError's logging.
            if ("1".equals(role)&&pelvadorRTC!=null&&localStream!=null) {
                pelvadorRTC.publish();
                this.speak(null);
            }

        }

        /**
         * 发生异常
         *
         * @param room
         * @param status
         * @param err
         */
        @Override
        public void onDidError(Room room, Room.VHRoomErrorStatus status, String err) {
            Log.i(TAG, "onDidError");
            // Each remote stream gets a posted removeStream. If no listener is set, the loop stops
            // at the first stream, and with no remote streams nothing happens.
            for (final Stream stream : room.getRemoteStreams()) {

                if(iVssRtcLister == null){
                    return;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        iVssRtcLister.removeStream(stream);
                    }
                });

            }

        }


        /**
         * 新的远端流开始推流
         *
         * @param room
         * @param stream
         */
        @Override
        public void onDidPublishStream(Room room, final Stream stream) {
            Log.e(TAG, "onDidPublishStream");
            // Skipped when the caller's own role name is empty. A null role name does not match
            // and the event is still forwarded.
            if ("".equals(VssRtcManger.roomInfo.getRole_name())){
                return;
            }
            if(iVssRtcLister == null){
                Log.e(TAG, "onDidPublishStream iVssRtcLister null");
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iVssRtcLister.onDidPublishStream(stream);
                }
            });

        }

        /**
         * 有远端流取消推流
         *
         * @param room
         * @param stream
         */
        @Override
        public void onDidUnPublishStream(Room room, final Stream stream) {
            Log.e(TAG, "onDidUnPublishStream");

            if(iVssRtcLister == null){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iVssRtcLister.onDidUnPublishStream(stream);
                }
            });

        }

        /**
         * 订阅远端流，订阅后将接收到远端流的音视频数据
         *
         * @param room
         * @param stream
         */
        @Override
        public void onDidSubscribeStream(Room room, final Stream stream) {
            Log.e(TAG, "onDidSubscribeStream");

            if(iVssRtcLister == null){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iVssRtcLister.addStream(stream);
                }
            });
        }

        /**
         * 取消订阅远端流
         *
         * @param room
         * @param stream
         */
        @Override
        public void onDidUnSubscribeStream(Room room, final Stream stream) {
            Log.i(TAG, "onDidUnSubscribeStream");

            if(iVssRtcLister == null){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iVssRtcLister.removeStream(stream);
                }
            });

        }

        /**
         * 房间状态处理
         *
         * @param room
         * @param vhRoomStatus
         */
        @Override
        public void onDidChangeStatus(final Room room, final Room.VHRoomStatus vhRoomStatus) {
            if(iVssRtcLister == null){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Room statuses are turned into the listener's numeric codes: Disconnected
                    // 10005, Error 10006, Ready 10007, Connected 10008. Any other status is
                    // ignored because there is no default branch.
                    switch (vhRoomStatus) {
                        case VHRoomStatusDisconnected:
                            iVssRtcLister.roomStatusMessageChange(room,10005);
                            break;

                        case VHRoomStatusError:
                            Log.e(TAG, "VHRoomStatusError");
                            iVssRtcLister.roomStatusMessageChange(room,10006);
                            break;

                        case VHRoomStatusReady:
                            Log.e(TAG, "VHRoomStatusReady");
                            iVssRtcLister.roomStatusMessageChange(room,10007);
                            break;

                        case VHRoomStatusConnected:
                            Log.e(TAG, "VHRoomStatusConnected");
                            iVssRtcLister.roomStatusMessageChange(room,10008);
                            break;
                    }
                }
            });
        }

        /**
         * 添加远端流
         *
         * @param room
         * @param stream
         */
        @Override
        public void onDidAddStream(Room room, Stream stream) {
            Log.i(TAG, "onDidAddStream");

            // Adding a stream does not notify the listener directly. The listener receives it
            // through addStream only when onDidSubscribeStream follows.
            room.subscribe(stream);
        }

        /**
         * 移除远端流
         *
         * @param room
         * @param stream
         */
        @Override
        public void onDidRemoveStream(Room room, final Stream stream) {
            // Unlike most handlers here, this one logs nothing before forwarding.
            if(iVssRtcLister == null){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iVssRtcLister.removeStream(stream);
                }
            });

        }

        /**
         * 更新远端流属性
         *
         * @param stream
         * @param jsonStr
         */
        @Override
        public void onDidUpdateOfStream(final Stream stream, JSONObject jsonStr) {
            Log.i(TAG, "onDidUpdateOfStream");

            if(iVssRtcLister == null){
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iVssRtcLister.updateStream(stream);
                }
            });
        }

        /**
         * 房间断开，出现异常后的重连消息
         * @param status
         * @param attempt
         */
        @Override
        public void onReconnect(final int status, final int  attempt) {
            // status and attempt are passed to the listener as received, without interpretation.
            Log.e(TAG, "onReconnect    " + status + " i1="+ attempt);

            if(iVssRtcLister == null){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iVssRtcLister.onReconnect(status,  attempt);
                }
            });

        }

        @Override
        public void onStreamMixed(final JSONObject jsonObject) {
            // The mix description is forwarded unchanged, as the same JSONObject instance.
            if(iVssRtcLister == null){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iVssRtcLister.onStreamMixed(jsonObject);
                }
            });

        }
    }

}
