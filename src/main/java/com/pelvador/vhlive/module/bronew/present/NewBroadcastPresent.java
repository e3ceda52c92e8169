/*
 * Presenter for a live room screen that sets up the chat input, reports device switches to the
 * interact service and reacts to room IM messages by updating the view, the local stream and the
 * chat permission. init must run first: it stores the room info, which nearly every later call
 * reads, enters the room through RoomImManager and registers MsgLister. Each incoming message then
 * goes through MsgLister.onMessage, which switches on the message type. Three fields carry state
 * across calls and messages. localStream is supplied by setLocalStream or pulled from rtcFragment.
 * canSpeak is seeded from the gag flag and flipped by disable and permit messages. isPublic is set
 * when this user connects and cleared when they disconnect.
 */
package com.pelvador.vhlive.module.bronew.present;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.module.bronew.fragment.NewBroadcastRtcFragment;
import com.pelvador.vhlive.utils.BaseUtil;
import com.pelvador.vhlive.widget.OutDialog;
import com.pelvador.vhlive.widget.OutDialogBuilder;
import com.pelvador.vhlive.widget.emoji.InputUser;
import com.pelvador.vhlive.widget.emoji.InputView;
import com.pelvador.vhlive.widget.emoji.KeyBoardManager;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.InteractNetworkRequest;

import org.json.JSONObject;

import pelvador.com.vss.data.MessageData;
import pelvador.com.vss.data.VssMessageChatData;
import pelvador.com.vss.data.VssMessageSpeakerData;
import pelvador.com.vss.module.room.callback.IMessageLister;

public class NewBroadcastPresent extends HostBasePresent implements IBroadcastContract.IBroadcastPresent {

    private static final String TAG = "BroadcastPresent";
    /**
     * Created once by initInputView; showInputView does nothing while it is still null.
     */
    private InputView inputView;

    /**
     * CAMERA_DEVICE_OPEN and CAMERA_DEVICE_CLOSE are sent as the status value to setDeviceStatus
     * and compared in switchVideoFrame and switchAudioFrame.
     */
    private static final int CAMERA_DEVICE_OPEN = 1;
    private static final int CAMERA_DEVICE_CLOSE = 0;
    /**
     * CAMERA_VIDEO and CAMERA_AUDIO are device type codes for setDeviceStatus; CAMERA_AUDIO shares
     * the value 1 with CAMERA_DEVICE_OPEN, so the two must not be swapped.
     */
    private static final int CAMERA_VIDEO = 2;
    private static final int CAMERA_AUDIO = 1;

    /**
     * Null until setLocalStream runs or a live_start or connect-agree message takes the stream
     * from rtcFragment; each method that uses it checks for null first.
     */
    private Stream localStream;
    private WebinarInfoData responseRoomInfo;
    private Activity activity;
    private IBroadcastContract.IBroadcastView broadcastView;
    private NewBroadcastRtcFragment rtcFragment;
    /**
     * Starts true, is overwritten by init from the gag flag, then toggled by disable and permit
     * messages; checked before a chat message is sent.
     */
    private boolean canSpeak = true;
    /**
     * Invite dialog, built on the first vrtc_connect_invite and reused for every later invite.
     */
    private OutDialog showInvited;
    /**
     * True only after a vrtc_connect_success message names this user, false again after their
     * vrtc_disconnect_success; decides whether a disable message also calls rtcFragment.noSpeak.
     */
    private boolean isPublic = false;
    /**
     * Written by several message cases; showInvitedView gets its value at call time, so later
     * messages do not change a dialog that is already open.
     */
    String userId = "";

    public NewBroadcastPresent(IBroadcastContract.IBroadcastView mainView, NewBroadcastRtcFragment rtcFragment) {
        this.broadcastView = mainView;
        this.rtcFragment = rtcFragment;
        // The activity is taken from the view once and is used later to build dialogs and to
        // finish the screen.
        activity = mainView.getActivity();
    }

    @Override
    public void init(WebinarInfoData info) {
        // Stored even when null, and later calls read it without a check, so a null info leaves
        // the presenter unusable.
        this.responseRoomInfo = info;
        if (info != null) {
            // An is_gag of 0 gives canSpeak true; any other value, for example 1, gives false.
            canSpeak = info.getJoin_info().getIs_gag() == 0;
            // The room is entered before the listener is set, on the same RoomImManager singleton.
            RoomImManager.getInstance().enterRoom(info);
            RoomImManager.getInstance().setMessageLister(new MsgLister());
        }
    }


    /**
     * 初始化输入框管理类
     */
    @Override
    public void initInputView() {
        // The guard keeps repeated calls from adding a second input view to the window.
        if (inputView == null) {
            // The constructor gets the keyboard heights saved earlier for portrait and landscape;
            // the listener at the end of this method keeps them up to date.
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
                    // A muted user who is not a host is stopped here, while a host can send even
                    // when gagged; the check also needs a non-null view.
                    if (!canSpeak &&
                            !UserManger.isHost(responseRoomInfo.getJoin_info().role_name) &&
                            broadcastView != null) {
                        broadcastView.showToast("您已被禁言");
                        return;
                    }

                    // The empty-text check runs after the gag check, so a muted user who sends
                    // nothing sees the mute toast.
                    if (TextUtils.isEmpty(msg)) {
                        broadcastView.showToast("请输入内容");
                        return;
                    }
                    RoomImManager.getInstance().sendMsg(msg, "", new CallBack() {
                        @Override
                        public void onSuccess(Object data) {

                        }

                        @Override
                        public void onError(int code, String msg) {
                            // A send failure shows the service's error text; success adds nothing
                            // to the chat from here.
                            broadcastView.showToast(msg);
                        }
                    });
                }
            });
            inputView.setOnHeightReceivedListener(new InputView.KeyboardHeightListener() {
                @Override
                public void onHeightReceived(int orientation, int height) {
                    // The measured height is saved for the current orientation, and initInputView
                    // reads it when it builds the input view.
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
    public void showInputView() {
        if (null != inputView) {
            inputView.show(false, null);
        }
    }

    @Override
    public void hintInputView() {
        inputView.dismiss();
    }


    @Override
    public void setLocalStream(Stream localStream) {
        this.localStream = localStream;
        // Beautify is switched on each time a stream is assigned here.
        this.localStream.setEnableBeautify(true);
    }

    @Override
    public void onSwitchVideo(boolean isChecked) {
        if (localStream == null) {
            return;
        }

        // Example: isChecked true sends device "2" with status "1", and false sends "2" with "0";
        // an error shows the service's message as a toast.
        InteractNetworkRequest.setDeviceStatus(responseRoomInfo.getInteract().room_id, responseRoomInfo.join_info.third_party_user_id
                , String.valueOf(CAMERA_VIDEO), String.valueOf(isChecked ? CAMERA_DEVICE_OPEN : CAMERA_DEVICE_CLOSE), new CallBack() {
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
    public void onSwitchAudio(boolean isChecked) {
        if (localStream == null) {
            return;
        }
        // Same flow as onSwitchVideo with device "1": true sends "1","1" and false sends "1","0";
        // the local audio changes only through switchAudioFrame.
        InteractNetworkRequest.setDeviceStatus(responseRoomInfo.getInteract().room_id, responseRoomInfo.join_info.third_party_user_id,
                String.valueOf(CAMERA_AUDIO), String.valueOf(isChecked ? CAMERA_DEVICE_OPEN : CAMERA_DEVICE_CLOSE), new CallBack() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(int code, String msg) {
                        broadcastView.showToast(msg);
                    }
                });

    }

    private void switchVideoFrame(int status) {
        if (localStream == null) {
            return;
        }
        // Any status other than CAMERA_DEVICE_OPEN mutes the video; the stream and the view's
        // video indicator are changed together.
        if (status == CAMERA_DEVICE_OPEN) {
            localStream.unmuteVideo(null);
            broadcastView.updateVideoFrame(true);
        } else {
            localStream.muteVideo(null);
            broadcastView.updateVideoFrame(false);
        }
    }

    private void switchAudioFrame(int status) {
        if (localStream == null) {
            return;
        }
        // Mirrors switchVideoFrame for audio: open unmutes, any other status mutes, and the view's
        // audio indicator follows.
        if (status == CAMERA_DEVICE_OPEN) {
            localStream.unmuteAudio(null);
            broadcastView.updateAudioFrame(true);
        } else {
            localStream.muteAudio(null);
            broadcastView.updateAudioFrame(false);
        }
    }

    /**
     * Handles every room IM message after init registers it; most cases check the role through
     * UserManger.isHost on the stored role name.
     */
    private class MsgLister implements IMessageLister {
        @Override
        public void onMessage(MessageData data) {
            // Messages without a type are dropped before any view update.
            if (data == null || TextUtils.isEmpty(data.getType())) {
                return;
            }
            // Any message that carries IM info updates the page-view and unique-viewer counts
            // before the type switch.
            if (broadcastView != null && data.getImMessageInfo() != null) {
                broadcastView.showLookNum(data.getImMessageInfo().getPv(), data.getImMessageInfo().getUv());
            }
            // The refresh type is handled only here and then falls to the switch's empty default.
            if (broadcastView != null && TextUtils.equals("refresh", data.getType())) {
                broadcastView.refreshUserList();
            }
            String nickName = "";
            Log.e(TAG, "newOnMessage " + data.getType());
            switch (data.getType()) {
                case "service_im":

                    // The cast expects the payload of a service_im message to be a
                    // VssMessageChatData; empty text is not shown.
                    VssMessageChatData chatData = (VssMessageChatData) data.getT();
                    if (chatData == null || TextUtils.isEmpty(chatData.getText_content())) {
                        return;
                    }
                    // A chat with no nickname whose text contains both relogin and token is kept
                    // out of the chat list.
                    if (TextUtils.isEmpty(chatData.getNickname()) && chatData.getText_content().contains("relogin") && chatData.getText_content().contains("token")) {
                        return;
                    }

                    broadcastView.notifyDataChangedChat(chatData);
                    break;
                case "live_start":
                    // A host takes over rtcFragment's stream and turns on beautify; everyone else
                    // only gets a live-start toast.
                    if (UserManger.isHost(NewBroadcastPresent.this.responseRoomInfo.getJoin_info().getRole_name())) {
                        localStream = rtcFragment.getLocalStream();
                        localStream.setEnableBeautify(true);
                    } else {
                        broadcastView.showToast("直播开始");
                    }
                    break;
                case "live_over":
                    // A host is told to stop broadcasting, while a viewer gets a toast and the
                    // screen closes.
                    if (UserManger.isHost(NewBroadcastPresent.this.responseRoomInfo.getJoin_info().getRole_name())) {
                        broadcastView.forbidBroadcast();
                    } else {
                        broadcastView.showToast("直播已结束");
                        activity.finish();
                    }
                    break;

                case "vrtc_speaker_switch":
                    VssMessageSpeakerData speakerData = (VssMessageSpeakerData) data.getT();
                    // Every role updates the main speaker in the view, but only a host also
                    // reports the new main screen to the interact service.
                    broadcastView.updateMain(speakerData.getRoom_join_id());
                    if (UserManger.isHost(NewBroadcastPresent.this.responseRoomInfo.getJoin_info().getRole_name())) {
                        InteractNetworkRequest.setMainScreen(responseRoomInfo.getInteract().room_id, speakerData.getRoom_join_id(), new CallBack() {
                            @Override
                            public void onSuccess(Object data) {

                            }

                            @Override
                            public void onError(int code, String msg) {
                                broadcastView.showToast(msg);
                            }
                        });
                    }
                    // The room_join_id is compared with this user's third-party id to choose
                    // between the "you are the speaker" and the named-speaker toast.
                    if (TextUtils.equals(speakerData.getRoom_join_id(), responseRoomInfo.getJoin_info().getThird_party_user_id())) {
                        broadcastView.showToast("您已被设为主讲人");
                    } else {

                        broadcastView.showToast(BaseUtil.getLimitString(speakerData.getNick_name()) + "已被设为主讲人");
                    }

                    //主讲人切换
                    break;
                case "vrtc_connect_close":
                    broadcastView.showToast("不允许用户上麦");
                    break;
                case "vrtc_connect_open":
                    broadcastView.showToast("允许用户上麦");
                    break;
                case "vrtc_connect_invite_refused":
                    // Only a host is told that an invitee refused; a payload that is not a
                    // JSONObject is caught and the toast is skipped.
                    if (!UserManger.isHost(NewBroadcastPresent.this.responseRoomInfo.getJoin_info().getRole_name())) {
                        return;
                    }
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        String refuserName = json.optString("nick_name");
                        broadcastView.showToast(refuserName + "拒绝了上麦邀请");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vrtc_connect_refused":
                    broadcastView.showToast("主持人拒绝了您的上麦申请");
                    broadcastView.setMic(false);
                    break;
                case "vrtc_connect_failure":
                    broadcastView.showToast("链接失败");
                    broadcastView.setMic(false);
                    break;
                case "vrtc_connect_invite":              //邀请上麦
                    // Built once; its click listeners read the fields when clicked, so a reused
                    // dialog always acts on the current room and stream.
                    if (showInvited == null) {
                        showInvited = new OutDialogBuilder().title("主持人邀请您上麦，是否同意？").tv1("拒绝").tv2("同意").clickLister1(new OutDialog.ClickLister() {
                            @Override
                            public void click() {
                                InteractNetworkRequest.rejectInvite(responseRoomInfo.getInteract().room_id, new CallBack() {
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
                                // 同意
                                InteractNetworkRequest.agreeInvite(responseRoomInfo.getInteract().room_id, new CallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // After the service accepts, the stream is taken from
                                        // rtcFragment before speak starts, and the mic state is
                                        // set true only if speak succeeds.
                                        localStream = rtcFragment.getLocalStream();
                                        rtcFragment.speak(new CallBack() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                broadcastView.setMic(true);
                                            }

                                            @Override
                                            public void onError(int code, String msg) {
                                                broadcastView.showToast(msg);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        broadcastView.showToast(msg);
                                        // If accepting fails, the mic state is reset to off along
                                        // with the error toast.
                                        broadcastView.setMic(false);
                                    }
                                });
                            }
                        }).build(activity);
                    }
                    showInvited.show();
                    break;
                case "vrtc_connect_apply":           //申请上麦
                    // nick_name is shortened with getLimitString; if the cast fails, the dialog
                    // still opens with an empty name and the userId left by an earlier message.
                    try {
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
                    broadcastView.showToast("您已被踢出");
                    activity.finish();
                    break;
                case "disable":
                    // Hosts ignore disable; for others a live publish is stopped through noSpeak
                    // when isPublic is set, and canSpeak false then blocks chat sending.
                    if (UserManger.isHost(NewBroadcastPresent.this.responseRoomInfo.getJoin_info().getRole_name()))
                        return;
                    if (isPublic)
                        rtcFragment.noSpeak();
                    broadcastView.showToast("您已被禁言");
                    canSpeak = false;
                    break;
                case "permit":
                    // Hosts ignore permit; for others canSpeak true lets chat sending through
                    // again.
                    if (UserManger.isHost(NewBroadcastPresent.this.responseRoomInfo.getJoin_info().getRole_name()))
                        return;
                    broadcastView.showToast("您被取消禁言");
                    canSpeak = true;
                    break;
                case "vrtc_frames_forbid":
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        // An empty user_id ends handling without a view refresh; the local video
                        // is muted only when the id is this user's own.
                        if (TextUtils.isEmpty(userId)) return;
                        if (TextUtils.equals(responseRoomInfo.getJoin_info().getThird_party_user_id(), userId)) {
                            switchVideoFrame(CAMERA_DEVICE_CLOSE);
                        }
                        // The video messages pass their status as the third argument with -1 as
                        // the second; the audio cases below swap these positions.
                        broadcastView.refreshStream(userId, -1, CAMERA_DEVICE_CLOSE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vrtc_frames_display":
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        // Same as vrtc_frames_forbid, but the named stream's video is shown and,
                        // for this user, the local video is unmuted.
                        if (TextUtils.isEmpty(userId)) return;
                        if (TextUtils.equals(responseRoomInfo.getJoin_info().getThird_party_user_id(), userId)) {
                            switchVideoFrame(CAMERA_DEVICE_OPEN);
                        }
                        broadcastView.refreshStream(userId, -1, CAMERA_DEVICE_OPEN);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "vrtc_mute":
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        // An empty user_id ends handling; when the id is this user's own, the
                        // local audio is muted before the stream refresh.
                        if (TextUtils.isEmpty(userId)) return;
                        if (TextUtils.equals(responseRoomInfo.getJoin_info().getThird_party_user_id(), userId)) {
                            switchAudioFrame(CAMERA_DEVICE_CLOSE);
                        }
                        broadcastView.refreshStream(userId, CAMERA_DEVICE_CLOSE, -1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "vrtc_mute_cancel":
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        // Reverses vrtc_mute: for this user the local audio is unmuted, then the
                        // named stream is refreshed with audio open.
                        if (TextUtils.isEmpty(userId)) return;
                        if (TextUtils.equals(responseRoomInfo.getJoin_info().getThird_party_user_id(), userId)) {
                            switchAudioFrame(CAMERA_DEVICE_OPEN);
                        }
                        broadcastView.refreshStream(userId, CAMERA_DEVICE_OPEN, -1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "vrtc_connect_agree":
                    // The same steps as the accepted-invite path, but with no service call before
                    // taking the stream and starting speak.
                    localStream = rtcFragment.getLocalStream();
                    rtcFragment.speak(new CallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            broadcastView.setMic(true);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            broadcastView.showToast(msg);
                        }
                    });
                    break;
                case "vrtc_connect_success":
                    // Hosts ignore this; for others isPublic becomes true only when the connected
                    // user_id matches their own third-party id.
                    if (UserManger.isHost(NewBroadcastPresent.this.responseRoomInfo.getJoin_info().getRole_name())) {
                        return;
                    }
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        if (!TextUtils.isEmpty(userId) && TextUtils.equals(responseRoomInfo.getJoin_info().getThird_party_user_id(), userId)) {
                            isPublic = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vrtc_disconnect_success":
                    try {
                        JSONObject json = (JSONObject) data.getT();
                        userId = json.optString("user_id");
                        String leaveNickName = json.optString("nick_name");
                        String roomJoinId = json.optString("room_join_id");
                        // When this user is removed, the publish stops, the mic state goes off and
                        // isPublic is cleared; the host-removal toast is shown only when user_id
                        // differs from room_join_id, and other users' departures get a
                        // left-the-mic toast with their nickname.
                        if (!TextUtils.isEmpty(userId) && TextUtils.equals(responseRoomInfo.getJoin_info().getThird_party_user_id(), userId)) {
                            if (rtcFragment != null) {
                                rtcFragment.unpublish();
                            }
                            broadcastView.setMic(false);
                            isPublic = false;
                            if (!userId.equals(roomJoinId)) {
                                broadcastView.showToast("您已被主持人下麦");
                            }
                        } else {
                            broadcastView.showToast(leaveNickName + "已下麦");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:

                    break;

            }
        }

        @Override
        public void onError(int code, String msg) {

        }
    }

    /**
     * Host-side dialog for one mic application; unlike the invite dialog, a new dialog is built on
     * each call, and thisId is captured so that each dialog's buttons reject or agree for the
     * applicant it was shown for.
     */
    private void showInvitedView(String nickName, final String thisId) {
        new OutDialogBuilder().title(nickName).title1("申请上麦，是否同意？").
                tv1("拒绝").tv2("同意").clickLister1(new OutDialog.ClickLister() {
            @Override
            public void click() {
                InteractNetworkRequest.rejectApply(responseRoomInfo.getInteract().room_id, thisId, new CallBack() {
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
                // 同意
                InteractNetworkRequest.agreeApply(responseRoomInfo.getInteract().room_id, thisId, new CallBack() {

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
        // Does nothing until a local stream is assigned.
        if (localStream != null) {
            localStream.switchCamera();
        }
    }

    @Override
    public boolean canSpeak() {
        return canSpeak ;
    }

    @Override
    public void showBeauty(boolean isShow) {
        // Showing turns beautify on at level 3, and hiding turns it off and sets the level to 0;
        // without a stream nothing changes.
        if (localStream != null) {
            if (isShow) {
                localStream.setEnableBeautify(true);
                localStream.setBeautifyLevel(3);
            } else {
                localStream.setEnableBeautify(false);
                localStream.setBeautifyLevel(0);
            }
        }
    }
}
