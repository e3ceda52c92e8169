/*
 * Presenter for a live broadcast screen that connects the view to the room and RTC managers.
 * `init` stores the room info and the starting chat permission. `setMsgLister` registers
 * `MsgLister`, whose `onMessage` sends each room message by its type to view updates, toasts,
 * publish and unpublish calls, or changes to shared state. That shared state is `canSpeak`,
 * `isPublic`, `localStream` and `userId`, and it is read again by the chat input, device switches
 * and beauty settings. `init` must run before chat is sent or messages arrive, because those paths
 * read `responseRoomInfo` without a null check.
 */
package com.pelvador.vhlive.module.broadcast.present;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;
import com.pelvador.vhlive.utils.BaseUtil;
import com.pelvador.vhlive.widget.OutDialog;
import com.pelvador.vhlive.widget.OutDialogBuilder;
import com.pelvador.vhlive.widget.emoji.InputUser;
import com.pelvador.vhlive.widget.emoji.InputView;
import com.pelvador.vhlive.widget.emoji.KeyBoardManager;

import io.reactivex.functions.Consumer;

import java.util.Map;

import org.json.JSONObject;

import pelvador.com.vss.CallBack;
import pelvador.com.vss.data.MessageData;
import pelvador.com.vss.data.ResponseRoomInfo;
import pelvador.com.vss.data.VssMessageChatData;
import pelvador.com.vss.data.VssMessageSpeakerData;
import pelvador.com.vss.module.room.VssRoomManger;
import pelvador.com.vss.module.room.callback.IMessageLister;
import pelvador.com.vss.module.rtc.VssRtcManger;

public class BroadcastPresent extends HostBasePresent implements IBroadcastContract.IBroadcastPresent {
    private static final String TAG = "BroadcastPresent";
    /**
     * Device state codes (close 0, open 1) and device kind codes (audio 1, video 2) are sent as
     * decimal strings to `setDeviceStatus`. For example, turning video off sends ("2", "0"). The
     * state codes also drive `switchVideoFrame`, `switchAudioFrame` and `refreshStream`.
     */
    private static final int CAMERA_DEVICE_CLOSE = 0;
    private static final int CAMERA_DEVICE_OPEN = 1;
    private static final int CAMERA_AUDIO = 1;
    private static final int CAMERA_VIDEO = 2;
    private Activity activity;
    private Stream localStream;
    /**
     * Starts true, is overwritten by `init` from `is_banned`, and is flipped by the "disable" and
     * "permit" messages. The send listener reads it before each chat message.
     */
    private boolean canSpeak = true;
    /**
     * Set true by `vrtc_connect_success` for this user and false by `vrtc_disconnect_success`. It
     * is passed to `leaveRoom` on `live_over` and decides whether "disable" calls `noSpeak`.
     */
    private boolean isPublic = false;
    private InputView inputView;
    private ResponseRoomInfo responseRoomInfo;
    /**
     * Built on the first `vrtc_connect_invite` and reused for every later invite.
     */
    private OutDialog showInvited;
    /**
     * Scratch value shared by several message cases. It holds the last `user_id` parsed, and the
     * apply dialog is opened with whatever it holds at that moment.
     */
    String userId = "";

    private IBroadcastContract.IBroadcastView broadcastView;

    /**
     * The activity is read from the view once, here, so the view must already have one.
     */
    public BroadcastPresent(IBroadcastContract.IBroadcastView broadcastView) {
        this.broadcastView = broadcastView;
        this.activity = broadcastView.getActivity();
    }

    @Override
    public void init(ResponseRoomInfo responseRoomInfo) {
        // The info is stored even when null, and later handlers dereference it.
        this.responseRoomInfo = responseRoomInfo;
        if (responseRoomInfo != null && responseRoomInfo.getUserStatus() != null) {
            // Chat is allowed only when `is_banned` is exactly "0"; any other value, null
            // included, bans. If the info or its status is null, `canSpeak` keeps its current
            // value, which starts as true.
            this.canSpeak = "0".equals(responseRoomInfo.getUserStatus().getIs_banned());
        }
    }

    @Override
    public void initInputView() {
        // The guard makes repeat calls no-ops, so only one `InputView` is added to the window.
        if (inputView == null) {
            // Saved keyboard heights for portrait and landscape are passed in, so the panel can be
            // sized before the keyboard is measured again.
            inputView = new InputView(activity, KeyBoardManager.getKeyboardHeight(activity), KeyBoardManager.getKeyboardHeightLandspace(activity));
            inputView.add2Window(activity);

            inputView.setClickCallback(new InputView.ClickCallback() {

                @Override
                public void onEmojiClick() {
                }
            });
            inputView.setOnSendClickListener(new InputView.SendMsgClickListener() {
                @Override
                public void onSendClick(String msg, InputUser user) {
                    // Sending is allowed when `canSpeak` is true or the role name is "1", so a
                    // banned user with that role can still chat. An empty message shows a prompt
                    // toast and makes no network call.
                    if (canSpeak || "1".equals(responseRoomInfo.getRole_name()) || broadcastView == null) {
                        if (TextUtils.isEmpty(msg)) {
                            broadcastView.showToast("请输入内容");
                        } else {
                            // The send result is not shown to the user, because both callbacks are
                            // empty.
                            VssRoomManger.getInstance().sendMsg(msg, "", new CallBack() {
                                @Override
                                public void onSuccess(Object data) {
                                }

                                @Override
                                public void onError(int code, String msg) {

                                }
                            });
                        }
                    } else {
                        broadcastView.showToast("您已被禁言");
                    }
                }
            });
            inputView.setOnHeightReceivedListener(new InputView.KeyboardHeightListener() {
                @Override
                public void onHeightReceived(int orientation, int height) {
                    // Each orientation's height is saved separately, and that saved value is what
                    // the constructor at the top of `initInputView` reads next time.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        KeyBoardManager.setKeyboardHeight(activity, height);
                    } else {
                        KeyBoardManager.setKeyboardHeightLandspace(activity, height);
                    }
                }
            });
        }
    }

    @Override
    public void starBroadcast(Map<String, String> parms) {
        // Posts the params as the request body to `updateWebinar`. `handleResult` unwraps the
        // response and `applySchedulers` sets the threads. `addSubscribe` hands the subscription
        // to the base presenter. Success calls `starBroadcastSuccess`, and an error goes to
        // `starBroadcastFail` with the message from `dealError`.
        addSubscribe(ApiFactory.getApiSingleton().updateWebinar(AppConstants.getRequestBody(parms))
                .compose(ResponseTransformer.<String>handleResult()).
                        compose(SchedulerProvider.<String>getInstance().<String>applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        broadcastView.starBroadcastSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        broadcastView.starBroadcastFail(dealError(throwable, TAG));
                    }
                }));
    }

    @Override
    public void finishBroadcast(Map<String, String> parms) {
        // Uses the same `updateWebinar` endpoint as `starBroadcast`; only the params passed in
        // differ. Success is ignored, and errors are reported through `starBroadcastFail`.
        addSubscribe(ApiFactory.getApiSingleton().updateWebinar(AppConstants.getRequestBody(parms))
                .compose(ResponseTransformer.<String>handleResult()).
                        compose(SchedulerProvider.<String>getInstance().<String>applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        broadcastView.starBroadcastFail(dealError(throwable, TAG));
                    }
                }));
    }

    @Override
    public void showInputView() {
        // Does nothing until `initInputView` has created the view.
        if (inputView != null) {
            inputView.show(false, null);
        }
    }

    @Override
    public void hintInputView() {
        // Requires `initInputView` to have run, because `inputView` is used here without a check.
        inputView.dismiss();
    }

    @Override
    public void setLocalStream(Stream localStream) {
        this.localStream = localStream;
        // Beautify is switched on as soon as a stream is given; `showBeauty` can change it later.
        this.localStream.setEnableBeautify(true);
    }

    @Override
    public void setMsgLister() {
        // Each call registers a new `MsgLister` under the "service_all" key.
        VssRoomManger.getInstance().setVssMessageLister(new MsgLister(), "service_all");
    }

    @Override
    public void onSwitchVideo(boolean isOpen) {
        // Only asks the RTC manager to change the device status. The local video is muted or
        // unmuted only in `switchVideoFrame`, which runs when a `vrtc_frames_forbid` or
        // `vrtc_frames_display` message names this user.
        if (localStream == null) {
            return;
        }
        VssRtcManger.getInstance(activity).setDeviceStatus(String.valueOf(CAMERA_VIDEO), String.valueOf(isOpen ? CAMERA_DEVICE_OPEN : CAMERA_DEVICE_CLOSE), new CallBack() {

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(int code, String msg) {
                broadcastView.showToast(msg);
            }
        });
    }

    @Override
    public void onSwitchAudio(boolean isOpen) {
        if (localStream == null) {
            return;
        }
        // Same flow as `onSwitchVideo` but for audio. For example, `isOpen` true sends ("1", "1").
        // Local muting happens in `switchAudioFrame` on `vrtc_mute` and `vrtc_mute_cancel`
        // messages.
        VssRtcManger.getInstance(activity).setDeviceStatus(String.valueOf(CAMERA_AUDIO), isOpen ? String.valueOf(CAMERA_DEVICE_OPEN) : String.valueOf(CAMERA_DEVICE_CLOSE), new CallBack() {

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(int code, String msg) {
                broadcastView.showToast(msg);
            }
        });
    }

    /**
     * Any status other than `CAMERA_DEVICE_OPEN` mutes the video. The view is then told the new
     * state so its indicator matches the stream.
     */
    private void switchVideoFrame(int status) {
        if (localStream == null) {
            return;
        }
        if (status == CAMERA_DEVICE_OPEN) {
            localStream.unmuteVideo(null);
            broadcastView.updateVideoFrame(true);
        } else {
            localStream.muteVideo(null);
            broadcastView.updateVideoFrame(false);
        }
    }

    /**
     * Audio counterpart of `switchVideoFrame`: open unmutes, anything else mutes, and the view is
     * told the new state.
     */
    private void switchAudioFrame(int status) {
        if (localStream == null) {
            return;
        }

        if (status == CAMERA_DEVICE_OPEN) {
            localStream.unmuteAudio(null);
            broadcastView.updateAudioFrame(true);
        } else {
            localStream.muteAudio(null);
            broadcastView.updateAudioFrame(false);
        }
    }

    /**
     * Shows a new two-button dialog for each apply request. Reject calls `rejectApply` and agree
     * calls `agreeApply`, both with `thisId`. `thisId` is captured as a parameter, so later writes
     * to `userId` do not change which apply is answered.
     */
    private void showInvitedView(String nickName, String thisId) {
        new OutDialogBuilder()
                .title(nickName)
                .title1("申请上麦，是否同意？")
                .tv1("拒绝").tv2("同意")
                .clickLister1(new OutDialog.ClickLister() {
                    @Override
                    public void click() {
                        VssRtcManger.getInstance(activity).rejectApply(thisId, new CallBack() {
                            @Override
                            public void onSuccess(Object data) {

                            }

                            @Override
                            public void onError(int code, String msg) {
                                broadcastView.showToast(msg);
                            }
                        });
                    }
                }).clickLister2(new OutDialog.ClickLister() {
            @Override
            public void click() {
                VssRtcManger.getInstance(activity).agreeApply(thisId, new CallBack() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        broadcastView.showToast(msg);
                    }
                });
            }
        }).buildTwo(activity).show();
    }

    @Override
    public void changeCamera() {
        // Does nothing until a local stream exists.
        if (localStream != null) {
            localStream.switchCamera();
        }
    }

    @Override
    public boolean canSpeak() {
        return canSpeak;
    }

    @Override
    public void showBeauty(boolean isShow) {
        if (localStream!= null) {
            if (isShow) {
                localStream.setEnableBeautify(true);
                localStream.setBeautifyLevel(3);
            } else {
                localStream.setEnableBeautify(false);
                localStream.setBeautifyLevel(0);
            }
        }
    }

    /**
     * Handles every room message. It updates viewer counts and the user list first, then acts on
     * the type. Cases that `return` instead of `break` leave `onMessage` early, which is harmless
     * because nothing follows the switch.
     */
    private class MsgLister implements IMessageLister {
        @Override
        public void onMessage(MessageData data) {
            // Messages that are null or have no type are ignored before any view update.
            if (data == null || TextUtils.isEmpty(data.getType())) {
                return;
            }
            if (broadcastView != null && data.getImMessageInfo() != null) {
                // Page views and unique visitors are refreshed for any message type that carries
                // IM info, before the type switch runs.
                broadcastView.showLookNum(data.getImMessageInfo().getPv(), data.getImMessageInfo().getUv());
            }
            if (broadcastView != null && TextUtils.equals("refresh", data.getType())) {
                broadcastView.refreshUserList();
            }

            // Starts empty, so the apply dialog shows an empty name if parsing fails.
            String nickName = "";
            Log.e(TAG, "onMessage " + data.getType());
            switch (data.getType()) {
                case "live_start":
                    // When the role name is "1", the stream is taken from the RTC manager and
                    // beautified; other roles only get a toast.
                    if ("1".equals(responseRoomInfo.getRole_name())) {
                        localStream = VssRtcManger.getLocalStream();
                        localStream.setEnableBeautify(true);
                    } else {
                        broadcastView.showToast("直播开始");
                    }
                    break;
                case "live_over":
                    // Other roles leave the room, passing `isPublic`, and then close the activity.
                    // Role "1" stays and the view is told to stop broadcasting.
                    if (!"1".equals(responseRoomInfo.getRole_name())) {
                        broadcastView.showToast("直播已结束");
                        VssRtcManger.leaveRoom(isPublic);
                        activity.finish();
                    } else {
                        broadcastView.forbidBroadcast();
                    }
                    break;
                case "vrtc_speaker_switch":
                    // The payload is cast to `VssMessageSpeakerData`. Every role updates the main
                    // view, and role "1" also sets the RTC main screen.
                    VssMessageSpeakerData speaker = (VssMessageSpeakerData) data.getT();
                    broadcastView.updateMain(speaker.getRoom_join_id());
                    if ("1".equals(responseRoomInfo.getRole_name())) {
                        VssRtcManger.getInstance(activity).setMainScreen(speaker.getRoom_join_id(), new CallBack() {

                            @Override
                            public void onError(int code, String msg) {
                                broadcastView.showToast(msg);
                            }

                            @Override
                            public void onSuccess(Object data) {

                            }
                        });
                    }
                    // The toast names "you" when `room_join_id` equals this user's third-party id.
                    // Otherwise it shows the speaker's nickname trimmed by `getLimitString`.
                    if (TextUtils.equals(speaker.getRoom_join_id(), responseRoomInfo.getThird_party_user_id())) {
                        broadcastView.showToast("您已被设为主讲人");
                    } else {
                        broadcastView.showToast(BaseUtil.getLimitString(speaker.getNick_name()) + "已被设为主讲人");
                    }
                    break;
                case "vrtc_connect_close":
                    broadcastView.showToast("不允许用户上麦");
                    break;
                case "vrtc_connect_open":
                    broadcastView.showToast("允许用户上麦");
                    break;
                case "vrtc_connect_invite_refused":
                    // Only role "1" is told about a refused invite. A payload that is not a
                    // `JSONObject` is caught and logged.
                    if (!"1".equals(responseRoomInfo.getRole_name())) {
                        return;
                    }
                    try {
                        String refusedName = ((JSONObject) data.getT()).optString("nick_name");
                        broadcastView.showToast(refusedName + "拒绝了上麦邀请");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vrtc_connect_failure":
                    // A failed connection also resets the mic state in the view.
                    broadcastView.showToast("链接失败");
                    broadcastView.setMic(false);
                    break;
                case "vrtc_connect_invite":
                    // The dialog is built once and reused. Agree calls `agreeInvite`, then on
                    // success takes the local stream and publishes. The mic is set true only after
                    // publishing succeeds. An `agreeInvite` error sets the mic false, while a
                    // publish error only shows a toast.
                    if (showInvited == null) {
                        showInvited = new OutDialogBuilder()
                                .title("主持人邀请您上麦，是否同意？")
                                .tv1("拒绝").tv2("同意").clickLister1(new OutDialog.ClickLister() {
                                    @Override
                                    public void click() {
                                        VssRtcManger.getInstance(activity).rejectInvite(new CallBack() {

                                            @Override
                                            public void onError(int code, String msg) {
                                                broadcastView.showToast(msg);
                                            }

                                            @Override
                                            public void onSuccess(Object data) {

                                            }
                                        });
                                    }
                                }).clickLister2(new OutDialog.ClickLister() {
                                    @Override
                                    public void click() {
                                        VssRtcManger.getInstance(activity).agreeInvite(new CallBack() {
                                            @Override
                                            public void onError(int code, String msg) {
                                                broadcastView.showToast(msg);
                                                broadcastView.setMic(false);
                                            }

                                            @Override
                                            public void onSuccess(Object data) {
                                                localStream = VssRtcManger.getLocalStream();
                                                VssRtcManger.getInstance(activity).publish( new CallBack() {
                                                    @Override
                                                    public void onError(int code, String msg) {
                                                        broadcastView.showToast(msg);
                                                    }

                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        broadcastView.setMic(true);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                })
                                .build(activity);
                    }
                    showInvited.show();
                    break;
                case "vrtc_connect_apply":
                    try {
                        // If the payload is not a `JSONObject`, the exception is logged. The
                        // dialog still opens with an empty name and whatever `userId` held from an
                        // earlier message.
                        JSONObject json = (JSONObject) data.getT();
                        nickName = json.optString("nick_name");
                        nickName = BaseUtil.getLimitString(nickName);
                        userId = json.optString("user_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showInvitedView(nickName, userId);
                    break;
                case "room_kickout":
                    // Shows the notice before closing the activity.
                    broadcastView.showToast("您已被踢出");
                    activity.finish();
                    break;
                case "disable":
                    // Role "1" ignores bans. A user currently on the mic (`isPublic`) is first
                    // stopped with `noSpeak`. Clearing `canSpeak` makes the send listener refuse
                    // chat.
                    if ("1".equals(responseRoomInfo.getRole_name())) {
                        return;
                    }
                    if (isPublic) {
                        VssRtcManger.getInstance(activity).noSpeak();
                    }
                    broadcastView.showToast("您已被禁言");
                    canSpeak = false;
                    break;
                case "permit":
                    // Role "1" ignores this message; for others, clearing the ban re-enables chat
                    // sends.
                    if ("1".equals(responseRoomInfo.getRole_name())) {
                        return;
                    }
                    broadcastView.showToast("您被取消禁言");
                    canSpeak = true;
                    break;
                case "vrtc_frames_forbid":
                    // An empty `user_id` stops handling. If the id is this user's, local video is
                    // muted. The view gets -1 for the audio argument, so only video changes; for
                    // example, user "u1" gives `refreshStream("u1", -1, 0)`.
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        if (TextUtils.isEmpty(userId)) {
                            return;
                        }
                        if (TextUtils.equals(responseRoomInfo.getThird_party_user_id(), userId)) {
                            switchVideoFrame(CAMERA_DEVICE_CLOSE);
                        }
                        broadcastView.refreshStream(userId, -1, CAMERA_DEVICE_CLOSE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vrtc_frames_display":
                    // Mirror of `vrtc_frames_forbid`: this user's video is unmuted, and the view
                    // gets (id, -1, 1).
                    try {

                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        if (TextUtils.isEmpty(userId)) {
                            return;
                        }
                        if (TextUtils.equals(responseRoomInfo.getThird_party_user_id(), userId)) {
                            switchVideoFrame(CAMERA_DEVICE_OPEN);
                        }
                        broadcastView.refreshStream(userId, -1, CAMERA_DEVICE_OPEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vrtc_mute":
                    // Same pattern for audio, with -1 in the video position. For example, user
                    // "u1" gives `refreshStream("u1", 0, -1)`, and local audio is muted only when
                    // "u1" is this user.
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        if (TextUtils.isEmpty(userId)) {
                            return;
                        }
                        if (TextUtils.equals(responseRoomInfo.getThird_party_user_id(), userId)) {
                            switchAudioFrame(CAMERA_DEVICE_CLOSE);
                        }
                        broadcastView.refreshStream(userId, CAMERA_DEVICE_CLOSE, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vrtc_mute_cancel":
                    // Mirror of `vrtc_mute`: this user's audio is unmuted, and the view gets (id,
                    // 1, -1).
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        if (TextUtils.isEmpty(userId)) {
                            return;
                        }
                        if (TextUtils.equals(responseRoomInfo.getThird_party_user_id(), userId)) {
                            switchAudioFrame(CAMERA_DEVICE_OPEN);
                        }
                        broadcastView.refreshStream(userId, CAMERA_DEVICE_OPEN, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vrtc_connect_agree":   // 同意上麦，推流
                    // The stream is fetched before publishing so that later device and beauty
                    // calls act on it. The mic state follows the publish result.
                    localStream = VssRtcManger.getLocalStream();
                    VssRtcManger.getInstance(activity).publish( new CallBack() {
                        @Override
                        public void onError(int code, String msg) {
                            broadcastView.showToast(msg);
                            broadcastView.setMic(false);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            broadcastView.setMic(true);
                        }
                    });
                    break;
                case "vrtc_connect_refused":   // 申请上麦被拒绝
                    // A refused apply shows a toast and resets the mic state.
                    broadcastView.showToast("主持人拒绝了您的上麦申请");
                    broadcastView.setMic(false);
                    break;
                case "vrtc_connect_success":  // 上麦成功
                    // Role "1" ignores this message. Others set `isPublic` only when the id is
                    // their own, so another user's success changes nothing.
                    if ("1".equals(responseRoomInfo.getRole_name())) {
                        return;
                    }
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        if (TextUtils.isEmpty(userId)) {
                            return;
                        }
                        if (TextUtils.equals(responseRoomInfo.getThird_party_user_id(), userId)) {
                            isPublic = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "service_im":
                    // The payload is cast to chat data. Empty text is skipped, and so is a message
                    // with an empty nickname whose text contains both "relogin" and "token".
                    // Everything else goes to the chat list.
                    VssMessageChatData chat = (VssMessageChatData) data.getT();
                    if (chat == null || TextUtils.isEmpty(chat.getText_content())) {
                        return;
                    }
                    if (TextUtils.isEmpty(chat.getNickname()) && chat.getText_content().contains("relogin") && chat.getText_content().contains("token")) {
                        return;
                    }
                    broadcastView.notifyDataChangedChat(chat);
                    break;
                case "vrtc_disconnect_success":// 下麦
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        nickName = json.optString("nick_name");
                        String roomJoinId = json.optString("room_join_id");
                        // When the id is this user's, `unPublish` runs only if the RTC instance
                        // exists. The mic is reset and `isPublic` cleared. Any other id gives a
                        // toast with that user's name.
                        if (!TextUtils.isEmpty(userId) && TextUtils.equals(responseRoomInfo.getThird_party_user_id(), userId)) {
                            if (VssRtcManger.getPelvadorRTC() != null) {
                                VssRtcManger.getInstance(activity).unPublish();
                            }
                            broadcastView.setMic(false);
                            isPublic = false;
                            // The removal toast shows only when `user_id` and `room_join_id`
                            // differ. For example, "a" and "a" stay silent, while "a" and "b" show
                            // it.
                            if (!userId.equals(roomJoinId)) {
                                broadcastView.showToast("您已被主持人下麦");
                            }
                        } else {
                            broadcastView.showToast(nickName + "已下麦");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /**
         * Listener errors are ignored.
         */
        @Override
        public void onError(int code, String msg) {

        }
    }
}
