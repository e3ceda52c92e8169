/*
 * Runs one live room session: entering a room fetches the room record over HTTP, then opens an IM
 * client on the room's channel, reports device status and loads role access, and sending chat,
 * image or custom messages goes through that client after ban checks. The other room actions
 * (notices, doc switch, start/end live, push info, attributes, scrolling info, user status, device
 * status) are HTTP calls built from the same default parameters and wrapped in Rx subscriptions
 * registered with addSubscribe. Incoming IM messages are parsed by the inner listener and
 * dispatched to listeners registered per service type, with "service_all" receiving every
 * dispatched message. The inherited vssToken, roomId and roomInfo fields are shared state:
 * enterRoom sets them, the send methods read the cached ban flags in roomInfo, and ban messages
 * update those flags. enterRoom must succeed before setVssCallBackLister or any send can work,
 * since both need the IM client.
 */
package pelvador.com.vss.module.room;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelvador.framework.PelvadorSDK;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.ims.VHIM;
import com.pelvador.message.ConnectServer;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvador.com.vss.CallBack;
import pelvador.com.vss.VssSdk;
import pelvador.com.vss.api.ApiFactory;
import pelvador.com.vss.api.HttpManager;
import pelvador.com.vss.data.MessageData;
import pelvador.com.vss.data.ResponseAttributes;
import pelvador.com.vss.data.ResponseChatInfo;
import pelvador.com.vss.data.ResponseImMessageInfo;
import pelvador.com.vss.data.ResponsePushInfo;
import pelvador.com.vss.data.ResponseRoomInfo;
import pelvador.com.vss.data.ResponseScrollingInfo;
import pelvador.com.vss.data.ResponseUserStatus;
import pelvador.com.vss.data.UserInfoData;
import pelvador.com.vss.data.VssMessageAnnouncementData;
import pelvador.com.vss.data.VssMessageChatData;
import pelvador.com.vss.data.VssMessageLotteryData;
import pelvador.com.vss.data.VssMessageQuestionData;
import pelvador.com.vss.data.VssMessageSignData;
import pelvador.com.vss.data.VssMessageSpeakerData;
import pelvador.com.vss.module.role.VssRoleManger;
import pelvador.com.vss.module.room.callback.IMessageLister;
import pelvador.com.vss.module.room.callback.IVssCallBackLister;
import pelvador.com.vss.utils.rxutils.BasePresenter;
import pelvador.com.vss.utils.rxutils.ResponseTransformer;
import pelvador.com.vss.utils.schedulers.SchedulerProvider;

class RoomPresenter extends BasePresenter implements IRoomPresenter {
    private final String TAG = "RoomPresenter";
    /**
     * Created only in the success path of enterRoom; until then it is null, so sends fail with
     * code -1 and leaveRoom does nothing.
     */
    private VHIM im;
    /**
     * Receives the IM client's connection state changes; it can only be stored once the IM client
     * exists.
     */
    private IVssCallBackLister vssCallBackLister;
    /**
     * Keyed by service type ("service_im", "service_room", "service_custom", "service_online" or
     * any other type the server sends), plus "service_all", which gets a copy of every message
     * that is dispatched. One listener per key, so registering the same key again replaces the
     * earlier listener.
     */
    private Map<String, IMessageLister> messageListerMap = new HashMap<>();

    @Override
    public void enterRoom(String vssToken, final String roomId, final CallBack callBack) {
        // An empty token or room id is rejected with code -1 before any stored state changes.
        if (TextUtils.isEmpty(vssToken) || TextUtils.isEmpty(roomId)) {
            if (callBack != null) {
                callBack.onError(-1, "data error");
            }
            return;
        }
        // Both values are stored before the room request returns, so methods that guard on an
        // empty token or room id already pass while entry is still in flight.
        this.vssToken = vssToken;
        this.roomId = roomId;

        getRoomInfo(this.vssToken, this.roomId, new CallBack<ResponseRoomInfo>() {
            @Override
            public void onSuccess(ResponseRoomInfo data) {
                // getRoomInfo has already stored this object in roomInfo, with its attributes and
                // user status filled in.
                roomInfo = data;
                im = new VHIM(data.getChannel_id(), data.getPaas_access_token());
                im.setOnMessageListener(new MsgListener());
                im.setOnConnectChangedListener(new PelvadorConnectService.OnConnectStateChangedListener() {
                    @Override
                    public void onStateChanged(ConnectServer.State state, int errorCode) {
                        if (vssCallBackLister != null) {
                            vssCallBackLister.onStateChanged(state, errorCode);
                        }
                    }
                });

                im.join();
                // Reports device status "1" when camera and record-audio permissions are both
                // granted (or the device is below Android M), otherwise "2". No callback is
                // passed, so the caller never learns the outcome.
                if (isGrantExternal(VssSdk.mContext)) {
                    setDevice("1", "3", null);
                } else {
                    setDevice("2", "3", null);
                }

                // The access list is requested only when the role manager says roles are not open.
                // The result is ignored here and errors are only logged, so entry succeeds whether
                // or not this request succeeds.
                if (!VssRoleManger.getInstance().isOpenRole()){
                    VssRoleManger.getInstance().getAccessList(roomInfo.getThird_party_user_id(), roomInfo.getRole_name(), new CallBack<List<Integer>>() {
                        @Override
                        public void onSuccess(List<Integer> data) {
                        }

                        @Override
                        public void onError(int errorNo, String msg) {
                            Log.e(TAG, "getAccessList onError:   "+msg );
                        }
                    });
                }
                // Success is reported right after join() is called and the device and access
                // requests are issued, not after those requests complete.
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onError(int errorNo, String msg) {
                // Errors whose message contains "Can not perform" are dropped, and the caller's
                // callback then receives neither success nor error.
                if (msg != null && msg.contains("Can not perform")) {
                    return;
                }
                if (callBack != null) {
                    callBack.onError(errorNo, msg);
                }
            }
        });
    }

    @Override
    public void leaveRoom() {
        // im is not cleared here, so a later send after leaving still goes to the same client
        // object.
        if (im != null)
            im.leave();
    }

    @Override
    public void setVssCallBackLister(IVssCallBackLister vssCallBackLister) {
        // The listener is kept only if enterRoom has already created the IM client. If it is
        // called earlier, the listener is logged and discarded, and it must be set again after
        // entry.
        if (this.im != null) {
            this.vssCallBackLister = vssCallBackLister;
        } else {
            Log.e(TAG, "No enter room");
        }
    }

    @Override
    public void setVssMessageLister(String type, IMessageLister messageLister) {
        // Can be called at any time, even before entering a room, because MsgListener looks up the
        // map at each message.
        this.messageListerMap.put(type, messageLister);
    }


    @Override
    public void sendMsg(final String sendBody, String msgType, final CallBack callBack) {
        // Both ban checks read flags cached in roomInfo: they are filled during entry and flipped
        // by the disable/permit messages handled in MsgListener, with no server round trip. When
        // roomInfo is null (no room entered) the checks are skipped, and the null im check below
        // reports the failure.
        if (roomInfo != null && roomInfo.getAttributes() != null) {
            // Only role "2" is blocked by the room-wide ban or a personal ban, with or without a
            // callback to tell.
            if ("2".equals(roomInfo.getRole_name()) && "1".equals(roomInfo.getAttributes().getAll_banned())) {
                if (callBack != null) {
                    callBack.onError(-1, "房间开启了全体禁言");
                }
                return;
            }
        }
        if (roomInfo != null && roomInfo.getUserStatus() != null) {
            if ("2".equals(roomInfo.getRole_name()) && "1".equals(roomInfo.getUserStatus().getIs_banned())) {
                if (callBack != null) {
                    callBack.onError(-1, "你被禁言了");
                }
                return;
            }
        }
        // An empty type defaults to "text".
        if (TextUtils.isEmpty(msgType)) {
            msgType = "text";
        }
        if (this.im != null) {
            // "service_custom" bodies go through sendCustomMsg, which takes no type; every other
            // type, including the "text" default, goes through sendMsg with the type attached.
            if ("service_custom".equals(msgType)) {
                this.im.sendCustomMsg(sendBody, new VHIM.Callback() {
                    @Override
                    public void onSuccess() {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (callBack != null) {
                            callBack.onError(errorCode, msg);
                        }
                    }
                });
            } else {
                this.im.sendMsg(sendBody, msgType, new VHIM.Callback() {
                    @Override
                    public void onSuccess() {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (callBack != null) {
                            callBack.onError(errorCode, msg);
                        }
                    }
                });
            }
        } else {
            // Reached when enterRoom has not succeeded yet, because im is only created there.
            if (callBack != null) {
                callBack.onError(-1, "初始化失败");
            }
        }
    }

    @Override
    public void sendImageMsg(String text, List<String> imageUrls, final CallBack callBack) {
        // Same two ban gates as sendMsg: room-wide ban first, then the personal ban, both only for
        // role "2".
        if (roomInfo != null && roomInfo.getAttributes() != null) {
            if ("2".equals(roomInfo.getRole_name()) && "1".equals(roomInfo.getAttributes().getAll_banned())) {
                if (callBack != null) {
                    callBack.onError(-1, "房间开启了全体禁言");
                }
                return;
            }
        }
        if (roomInfo != null && roomInfo.getUserStatus() != null) {
            if ("2".equals(roomInfo.getRole_name()) && "1".equals(roomInfo.getUserStatus().getIs_banned())) {
                if (callBack != null) {
                    callBack.onError(-1, "你被禁言了");
                }
                return;
            }
        }
        if (this.im != null) {
            // Text and the list of image URLs go out together as one image-text message.
            this.im.sendImageText(text, imageUrls, new VHIM.Callback() {
                @Override
                public void onSuccess() {
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (callBack != null) {
                        callBack.onError(errorCode, msg);
                    }
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError(-1, "初始化失败");
            }
        }
    }

    /**
     * Builds its parameters with a null token. It checks neither the token nor the room id, so it
     * can run before enterRoom has set them.
     */
    public void sendNotice(String noticeMsg, final CallBack callBack) {
        HashMap<String, String> param = getDefaultParam(null, roomId, 2);
        param.put("content", noticeMsg);
        // Every HTTP call here follows the same chain: the parameter map becomes a request body,
        // handleResult turns the server reply into the typed payload or an error, applySchedulers
        // sets the threads, and addSubscribe registers the subscription. Errors go to dealError
        // with the caller's callback.
        addSubscribe(ApiFactory.getApiSingleton()
                .sendNotice(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<String>handleResult())
                .compose(SchedulerProvider.getInstance().<String>applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        if (callBack == null) return;
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    @Override

    public void getUserStatus(final CallBack<ResponseUserStatus> callBack) {
        // roomInfo must already be set, because the account id is read from it. getRoomInfo calls
        // this only after it has stored roomInfo.
        final HashMap<String, String> param = getDefaultParam(vssToken, roomId, 3);
        param.put("account_id", roomInfo.getThird_party_user_id());
        addSubscribe(ApiFactory.getApiSingleton()
                .getUserStatus(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<ResponseUserStatus>handleResult())
                .compose(SchedulerProvider.getInstance().<ResponseUserStatus>applySchedulers())
                .subscribe(new Consumer<ResponseUserStatus>() {
                    @Override
                    public void accept(ResponseUserStatus data) {
                        if (callBack == null) return;
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * value goes out as "status" and type as "type". enterRoom sends value "1" or "2" with type
     * "3".
     */
    public void setDevice(String value, String type, final CallBack callBack) {
        final HashMap<String, String> param = getDefaultParam(vssToken, roomId, 4);
        param.put("status", value);
        param.put("type", type);
        addSubscribe(ApiFactory.getApiSingleton()
                .setDevice(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<String>handleResult())
                .compose(SchedulerProvider.getInstance().<String>applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        if (callBack == null) return;
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    @Override
    public void roomSwitchDoc(String status, final CallBack callBack) {
        // The role permission is checked before the entry check, so a user without doc-switch
        // rights gets code 1001 even if no room has been entered.
        if (!VssRoleManger.getInstance().canDocSwitch()) {
            if (callBack != null) {
                callBack.onError(1001, "没有文档开关控制权限");
            }
            Log.e(TAG, "没有文档开关控制权限");
            return;
        }
        if (TextUtils.isEmpty(vssToken) || TextUtils.isEmpty(roomId)) {
            if (callBack != null) {
                callBack.onError(-1, "NO enter room");
            }
            return;
        }

        // status is sent exactly as given.
        final HashMap<String, String> param = getDefaultParam(vssToken, roomId, 3);
        param.put("status", status);
        addSubscribe(ApiFactory.getApiSingleton()
                .roomSwitchDoc(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<String>handleResult())
                .compose(SchedulerProvider.getInstance().<String>applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    @Override
    public void roomEndLive(final CallBack<String> callBack) {
        if (TextUtils.isEmpty(vssToken) || TextUtils.isEmpty(roomId)) {
            if (callBack != null) {
                callBack.onError(-1, "NO enter room");
            }
            return;
        }

        final HashMap<String, String> param = getDefaultParam(vssToken, roomId, 3);
        // end_type "2" is sent, and on success the callback gets null instead of the server's
        // string.
        param.put("end_type", "2");
        addSubscribe(ApiFactory.getApiSingleton()
                .roomEndLive(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<String>handleResult())
                .compose(SchedulerProvider.getInstance().<String>applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        if (callBack == null) return;
                        callBack.onSuccess(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    @Override
    public void roomStartLive(final CallBack<String> callBack) {
        if (TextUtils.isEmpty(vssToken) || TextUtils.isEmpty(roomId)) {
            if (callBack != null) {
                callBack.onError(-1, "NO enter room");
            }
            return;
        }

        final HashMap<String, String> param = getDefaultParam(vssToken, roomId, 2);
        // start_type "2" is sent; unlike roomEndLive, the server's string is passed on to the
        // callback.
        param.put("start_type", "2");
        addSubscribe(ApiFactory.getApiSingleton()
                .roomStartLive(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<String>handleResult())
                .compose(SchedulerProvider.getInstance().<String>applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        if (callBack == null) return;
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    public void roomGetPushInfo(String vssToken, final CallBack<ResponsePushInfo> callBack) {
        // The check and the request use the stored token and room id. callBack must not be null:
        // unlike the other methods, it is called here without a null check.
        if (TextUtils.isEmpty(this.vssToken) || TextUtils.isEmpty(this.roomId)) {
            callBack.onError(-1, "NO enter room");
            return;
        }

        final HashMap<String, String> param = getDefaultParam(this.vssToken, this.roomId, 2);
        addSubscribe(ApiFactory.getApiSingleton()
                .roomGetPushInfo(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<ResponsePushInfo>handleResult())
                .compose(SchedulerProvider.getInstance().<ResponsePushInfo>applySchedulers())
                .subscribe(new Consumer<ResponsePushInfo>() {
                    @Override
                    public void accept(ResponsePushInfo data) {
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    @Override
    public void getAttributes(final CallBack<ResponseAttributes> callBack) {
        // There is no entry guard, because getRoomInfo calls this while entry is still in
        // progress, after enterRoom has already stored the token and room id.
        HashMap<String, String> param = getDefaultParam(vssToken, roomId, 2);
        addSubscribe(ApiFactory.getApiSingleton()
                .getAttributes(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<ResponseAttributes>handleResult())
                .compose(SchedulerProvider.getInstance().<ResponseAttributes>applySchedulers())
                .subscribe(new Consumer<ResponseAttributes>() {
                    @Override
                    public void accept(ResponseAttributes data) {
                        if (callBack == null) return;
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    @Override
    public void getScrollingInfo(final CallBack<ResponseScrollingInfo> callBack) {
        // Same pattern as getAttributes: no entry guard, and the payload is passed through
        // unchanged.
        HashMap<String, String> param = getDefaultParam(vssToken, roomId, 2);
        addSubscribe(ApiFactory.getApiSingleton()
                .getScrollingInfo(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<ResponseScrollingInfo>handleResult())
                .compose(SchedulerProvider.getInstance().<ResponseScrollingInfo>applySchedulers())
                .subscribe(new Consumer<ResponseScrollingInfo>() {
                    @Override
                    public void accept(ResponseScrollingInfo data) {
                        if (callBack == null) return;
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * Entry chain: roomGet, then getAttributes, then getUserStatus, each started from the previous
     * callback. Only a roomGet error or a null room record fails entry. If either later request
     * fails, an empty object is used in its place and entry still reports success with the partly
     * filled roomInfo.
     */
    private void getRoomInfo(String vssToken, String roomId, final CallBack<ResponseRoomInfo> callBack) {
        final HashMap<String, String> param = getDefaultParam(vssToken, roomId, 2);
        addSubscribe(ApiFactory.getApiSingleton()
                .roomGet(HttpManager.getRequestBody(param))
                .compose(ResponseTransformer.<ResponseRoomInfo>handleResult())
                .compose(SchedulerProvider.getInstance().<ResponseRoomInfo>applySchedulers())

                .subscribe(new Consumer<ResponseRoomInfo>() {
                    @Override
                    public void accept(ResponseRoomInfo data) {
                        if (data != null) {
                            roomInfo = data;
                            // The SDK's stored user info JSON is parsed and then overwritten with
                            // this room's user id and role, device type "3" and device status "1".
                            // It is saved to VssSdk only once the ban state is known.
                            final UserInfoData userInfoData = JSON.parseObject(PelvadorSDK.getInstance().getmUserInfo(), UserInfoData.class);

                            userInfoData.setThird_party_user_id(roomInfo.getThird_party_user_id());
                            userInfoData.setRole_name(roomInfo.getRole_name());
                            userInfoData.setDevice_type("3");
                            userInfoData.setDevice_status("1");
                            getAttributes(new CallBack<ResponseAttributes>() {
                                @Override
                                public void onSuccess(ResponseAttributes data) {
                                    // Attributes are stored before the status request so the
                                    // all-banned flag is in place when entry completes.
                                    roomInfo.setAttributes(data);
                                    getUserStatus(new CallBack<ResponseUserStatus>() {
                                        @Override
                                        public void onSuccess(ResponseUserStatus data) {
                                            roomInfo.setUserStatus(data);
                                            userInfoData.setIs_banned(data.getIs_banned());
                                            VssSdk.getInstance().setUserInfo(userInfoData);
                                            callBack.onSuccess(roomInfo);
                                        }

                                        @Override
                                        public void onError(int errorNo, String msg) {
                                            // An empty status object leaves is_banned unset, so
                                            // the "1".equals check in the send methods treats the
                                            // user as not banned. The user info is also saved with
                                            // "0".
                                            roomInfo.setUserStatus(new ResponseUserStatus());
                                            userInfoData.setIs_banned("0");
                                            VssSdk.getInstance().setUserInfo(userInfoData);
                                            callBack.onSuccess(roomInfo);
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorNo, String msg) {
                                    // An empty attributes object leaves all_banned unset, which
                                    // the send methods read as no room-wide ban.
                                    roomInfo.setAttributes(new ResponseAttributes());
                                    getUserStatus(new CallBack<ResponseUserStatus>() {
                                        @Override
                                        public void onSuccess(ResponseUserStatus data) {
                                            roomInfo.setUserStatus(data);
                                            userInfoData.setIs_banned(data.getIs_banned());
                                            VssSdk.getInstance().setUserInfo(userInfoData);
                                            callBack.onSuccess(roomInfo);
                                        }

                                        @Override
                                        public void onError(int errorNo, String msg) {
                                            roomInfo.setUserStatus(new ResponseUserStatus());
                                            userInfoData.setIs_banned("0");
                                            VssSdk.getInstance().setUserInfo(userInfoData);
                                            callBack.onSuccess(roomInfo);
                                        }
                                    });
                                }
                            });
                        } else {
                            callBack.onError(-1, "room data error");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dealError(throwable, callBack, TAG);
                    }
                }));
    }

    /**
     * Below Android M, permissions are granted at install time, so true is returned without
     * checking. From M on, camera and record-audio must both be granted at runtime.
     */
    public static boolean isGrantExternal(Context context) {
        int permission1;
        int permission2;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            permission1 = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            permission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            return permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }

    }

    /**
     * Turns raw IM payloads into typed objects and forwards them through sendMessage, using
     * roomInfo to tell whether a message targets or comes from this user.
     */
    class MsgListener implements VHIM.OnMessageListener {

        @Override
        public void onMessage(String s) {
            // Empty payloads are ignored. Any exception while parsing or dispatching is printed
            // and not passed back to the IM client.
            if (TextUtils.isEmpty(s)) {
                return;
            }
            try {
                ResponseImMessageInfo message = JSON.parseObject(s, ResponseImMessageInfo.class);
                // A message without a data body or a service type is dropped before dispatch.
                if (TextUtils.isEmpty(message.getData()) || TextUtils.isEmpty(message.getService_type())) {
                    return;
                }

                dealMessage(message);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The "service_all" listener is called first, then the listener for serviceType. Each gets
         * its own MessageData wrapping the same payload object o and the raw info. If neither key
         * is registered, the message is dropped.
         */
        private void sendMessage(String serviceType, String type, Object o, ResponseImMessageInfo info) {
            if (messageListerMap != null && messageListerMap.size() > 0) {
                if (messageListerMap.containsKey("service_all")) {
                    messageListerMap.get("service_all").onMessage(new MessageData<>(type, o, info));
                }
                if (messageListerMap.containsKey(serviceType)) {
                    messageListerMap.get(serviceType).onMessage(new MessageData<>(type, o, info));
                }
            }
        }

        /**
         * The context and data fields are both JSON strings, parsed separately. If data fails to
         * parse, objectData is null and type stays "-1"; if data parses but has no "type" key,
         * optString gives "". In neither case does it match a named case below.
         */
        private void dealMessage(final ResponseImMessageInfo info) {
            JSONObject objectContext;
            JSONObject objectData;
            String type = "-1";
            try {
                // Context is optional, and every later use of objectContext checks it for null
                // first.
                if (!TextUtils.isEmpty(info.getContext())) {
                    objectContext = new JSONObject(info.getContext());
                } else {
                    objectContext = null;
                }

                try {
                    objectData = new JSONObject(info.getData());
                    type = objectData.optString("type");
                } catch (Exception e) {
                    objectData = null;
                }

                // The outer switch picks the service; most services then branch on the type read
                // from data. Cases that return skip the shared dispatch after the inner switch.
                switch (info.getService_type()) {
                    case "service_im":
                        switch (type) {
                            case "text":
                            // objectData cannot be null on this path, since type is only "text" or
                            // "image" when data parsed.
                            case "image":
                                //im消息
                                VssMessageChatData chatData = new VssMessageChatData();
                                List<ResponseChatInfo.ContextBean.AtListBean> atlist = new ArrayList<>();
                                if (objectContext != null) {
                                    chatData.setAvatar(objectContext.optString("avatar"));
                                    chatData.setRoom_id(objectContext.optString("room_id"));
                                    chatData.setRoleName(objectContext.optString("role_name"));
                                    // Nickname comes from "nickname", or from "nick_name" when the
                                    // first is empty or missing.
                                    if (!TextUtils.isEmpty(objectContext.optString("nickname"))) {
                                        chatData.setNickname(objectContext.optString("nickname"));
                                    } else {
                                        chatData.setNickname(objectContext.optString("nick_name"));
                                    }

                                    String replyMsg = objectContext.optString("replyMsg");
                                    if (!TextUtils.isEmpty(replyMsg)) {
                                        chatData.setReplyMsg(JSON.parseObject(replyMsg, VssMessageChatData.ReplyMsgBean.class));
                                    }

                                    // The mention list is copied into AtListBean objects; when it
                                    // is absent, atlist stays empty and chatData's list is not
                                    // set.
                                    JSONArray atListJSONArray = objectContext.optJSONArray("atList");
                                    if (atListJSONArray != null && atListJSONArray.length() > 0) {
                                        atlist = JSON.parseArray(atListJSONArray.toString(), ResponseChatInfo.ContextBean.AtListBean.class);
                                        chatData.setAtlist(atlist);
                                    }
                                }

                                JSONArray image_urls_jsonArray = objectData.optJSONArray("image_urls");
                                if (image_urls_jsonArray != null) {
                                    List<String> image_urls = new ArrayList<>();
                                    for (int i = 0; i < image_urls_jsonArray.length(); i++) {
                                        image_urls.add(image_urls_jsonArray.get(i).toString());
                                    }
                                    chatData.setImage_urls(image_urls);
                                }
                                chatData.setTime(info.getDate_time());
                                chatData.setType(type);
                                String text_content = objectData.optString("text_content");
                                // Each mention marker "***" plus a nickname becomes "@" plus that
                                // nickname. For example, "hi ***Tom" with an entry for Tom becomes
                                // "hi @Tom".
                                if (atlist.size() > 0) {
                                    for (ResponseChatInfo.ContextBean.AtListBean at : atlist) {
                                        text_content = text_content.replace("***" + at.getNickName(), "@" + at.getNickName());
                                    }
                                }
                                chatData.setText_content(text_content);
                                chatData.setImage_url(objectData.optString("image_url"));
                                chatData.setUserId(info.getSender_id());
                                // The message is marked as the user's own when the sender id
                                // equals this user's third-party id.
                                chatData.setMy(info.getSender_id().equals(roomInfo.getThird_party_user_id()));
                                // The dispatch type is "service_im" rather than "text" or "image";
                                // the actual kind is carried in chatData's type.
                                sendMessage(info.getService_type(), "service_im", chatData, info);

                                return;
                            case "disable":
                                // A "refresh" notice with an empty service type goes out before
                                // the target check, so it reaches the "service_all" listener even
                                // when the ban is for someone else.
                                sendMessage("", "refresh", null, info);

                                //禁言消息
                                final String target_id = objectData.optString("target_id");
                                // The cached personal ban flag changes only when this user is the
                                // target. For any other target the method returns, so only the
                                // refresh notice is dispatched.
                                if (TextUtils.isEmpty(target_id) || (!TextUtils.equals(target_id, roomInfo.getThird_party_user_id()))) {
                                    return;
                                }
                                if (roomInfo != null) {
                                    roomInfo.getUserStatus().setIs_banned("1");
                                }

                                break;
                            case "permit":
                                sendMessage("", "refresh", null, info);
                                //取消禁言消息
                                final String targetId = objectData.optString("target_id");
                                // Same target rule as "disable"; clearing the flag to "0" lets the
                                // send methods pass the personal ban check again.
                                if (TextUtils.isEmpty(targetId) || (!TextUtils.equals(targetId, roomInfo.getThird_party_user_id()))) {
                                    return;
                                }
                                if (roomInfo != null) {
                                    roomInfo.getUserStatus().setIs_banned("0");
                                }

                                break;
                            case "disable_all":
                                // Room-wide bans have no target; the cached all_banned flag is
                                // always updated and then dispatched below.
                                sendMessage("", "refresh", null, info);
                                //全体禁言
                                if (roomInfo != null) {
                                    roomInfo.getAttributes().setAll_banned("1");
                                }
                                break;

                            case "permit_all":
                                sendMessage("", "refresh", null, info);
                                //取消全体禁言
                                if (roomInfo != null) {
                                    roomInfo.getAttributes().setAll_banned("0");
                                }
                                break;

                            // Any other service_im type is dropped without dispatch.
                            default:
                                return;
                        }
                        // The four ban types reach here and are dispatched with a null payload;
                        // listeners read the details from the raw info.
                        sendMessage(info.getService_type(), type, null, info);
                        break;
                    case "service_room":
                        switch (type) {
                            case "lottery_push":
                            case "lottery_result_notice":
                                //抽奖
                                dealLottery(info, type);
                                break;
                            case "sign_in_push":
                                dealData(info, type, VssMessageSignData.class);
                                break;
                            case "vrtc_speaker_switch":
                                // Speaker switches send a refresh first, then the parsed speaker
                                // data.
                                sendMessage("", "refresh", null, info);

                                dealData(info, type, VssMessageSpeakerData.class);
                                break;
                            case "room_announcement":
                            case "question_answer_open":
                                dealData(info, type, VssMessageAnnouncementData.class);
                                break;
                            case "question_answer_create":
                            case "question_answer_commit":
                                dealData(info, type, VssMessageQuestionData.class);
                                break;
                            case "questionnaire_push":
                                //问卷
                                String id = objectData.optString("questionnaire_id");
                                JSONObject json = new JSONObject();
                                json.put("questionnaire_id", id);
                                sendMessage(info.getService_type(), type, json, info);
                                break;
                            case "room_kickout":
                            case "room_kickout_cancel":
                                sendMessage("", "refresh", null, info);
                                // kick-out notices, like the ones below, reach only their target user
                            case "vrtc_connect_invite":
                            case "vrtc_connect_agree":
                            case "vrtc_connect_refused":
                                // A missing target id drops the message. Otherwise it reaches
                                // listeners only when the target is this user, with the raw info
                                // as payload, and the return skips the outer break.
                                String user_id = objectData.optString("target_id");
                                if (TextUtils.isEmpty(user_id)) {
                                    return;
                                }
                                if (TextUtils.equals(user_id, roomInfo.getThird_party_user_id())) {
                                    sendMessage(info.getService_type(), type, info, info);
                                }

                                return;
                            case "vrtc_connect_success":
                                sendMessage("", "refresh", null, info);
                                //参会者上麦
                                json = new JSONObject();
                                json.put("nick_name", objectData.optString("nick_name"));
                                json.put("user_id", objectData.optString("room_join_id"));
                                sendMessage(info.getService_type(), type, json, info);
                                break;
                            case "vrtc_disconnect_success":
                                // No break: after the refresh, disconnect falls through to build
                                // the same payload as the frame and mute types.
                                sendMessage("", "refresh", null, info);
                            case "vrtc_frames_forbid":
                            case "vrtc_mute_cancel":
                            case "vrtc_mute":
                            case "vrtc_frames_display":

                                json = new JSONObject();
                                // user_id comes from "target_id", while room_join_id is kept as
                                // its own field.
                                json.put("user_id", objectData.optString("target_id"));
                                json.put("nick_name", objectData.optString("nick_name"));
                                json.put("room_join_id", objectData.optString("room_join_id"));
                                sendMessage(info.getService_type(), type, json, info);
                                break;
                            case "vrtc_connect_invite_refused":
                            case "vrtc_connect_apply_cancel":
                            case "vrtc_connect_apply":
                                // Apply and cancel requests reach listeners only for role "1";
                                // every other role drops them.
                                if (!"1".equals(roomInfo.getRole_name())) {
                                    return;
                                }
                                json = new JSONObject();
                                json.put("nick_name", objectData.optString("nick_name"));
                                json.put("user_id", objectData.optString("room_join_id"));
                                sendMessage(info.getService_type(), type, json, info);
                                return;
                            default:
                                // Unlisted room types forward the raw info as payload.
                                sendMessage(info.getService_type(), type, info, info);
                                break;
                        }
                        break;
                    case "service_custom":
                        //自定义消息
                        VssMessageChatData chatData = new VssMessageChatData();
                        if (objectContext != null) {
                            chatData.setAvatar(objectContext.optString("avatar"));
                            chatData.setRoom_id(objectContext.optString("room_id"));
                            chatData.setRoleName(objectContext.optString("role_name"));
                            if (!TextUtils.isEmpty(objectContext.optString("nickname"))) {
                                chatData.setNickname(objectContext.optString("nickname"));
                            } else {
                                chatData.setNickname(objectContext.optString("nick_name"));
                            }
                            // Role is set a second time from the same key, so the value does not
                            // change.
                            chatData.setRoleName(objectContext.optString("role_name"));
                        }
                        chatData.setTime(info.getDate_time());
                        chatData.setType("text");

                        chatData.event = "custom_broadcast";
                        chatData.setText_content(info.getData());
                        chatData.setUserId(info.getSender_id());
                        chatData.setMy(info.getSender_id().equals(roomInfo.getThird_party_user_id()));
                        sendMessage(info.getService_type(), "service_custom", chatData, info);
                        break;
                    case "service_online":
                        //人数
                        if ("1".equals(objectData.optString("hide"))) return;
                        // The payload carries time, sender id, and, when context exists, a name
                        // (same "nickname"/"nick_name" fallback as chat) and an avatar. It is
                        // dispatched under the type read from data.
                        JSONObject json = new JSONObject();
                        json.put("time", info.getDate_time());
                        json.put("id", info.getSender_id());
                        if (objectContext!=null) {
                            if (!TextUtils.isEmpty(objectContext.optString("nickname"))) {
                                json.put("name", objectContext.optString("nickname"));
                            } else {
                                json.put("name", objectContext.optString("nick_name"));
                            }
                            json.put("avatar", objectContext.optString("avatar"));
                        }

                        sendMessage(info.getService_type(), type, json, info);
                        break;
                    default:
                        // Any other service type forwards the raw info unchanged.
                        sendMessage(info.getService_type(), type, info, info);
                        break;
                }
            } catch (JSONException e) {
                // Catches JSON errors from building or reading JSON objects here; other exceptions
                // go up to onMessage's catch.
                e.printStackTrace();
            }
        }

        private void dealData(ResponseImMessageInfo info, String type, Class clazz) {
            // The data body is parsed into the given class. A null result, as for a JSON null
            // body, dispatches nothing.
            Object object = JSON.parseObject(info.getData(), clazz);
            if (object != null) {
                sendMessage(info.getService_type(), type, object, info);
            }
        }

        private void dealLottery(ResponseImMessageInfo info, String type) {
            VssMessageLotteryData data = JSON.parseObject(info.getData(), VssMessageLotteryData.class);
            if (data != null) {
                List<VssMessageLotteryData.LotteryWinnersBean> lotteryWinners = data.getLottery_winners();
                if (lotteryWinners != null && lotteryWinners.size() > 0) {
                    for (int i = 0; i < lotteryWinners.size(); i++) {
                        VssMessageLotteryData.LotteryWinnersBean bean = lotteryWinners.get(i);
                        // A winner is marked as this user when its lottery user id equals this
                        // user's third-party id; every other winner is set to false.
                        if (bean.getLottery_user_id().equals(roomInfo.getThird_party_user_id())) {
                            bean.setSelf(true);
                        } else {
                            bean.setSelf(false);
                        }
                    }
                }

                sendMessage(info.getService_type(), type, data, info);
            }
        }

        @Override
        public void onChannelStatus(String s) {

        }
    }
}
