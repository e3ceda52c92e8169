/*
 * Connects one live room to an IM channel, sends chat and custom messages into it, and turns each
 * raw JSON message it receives into typed events for registered listeners. The shared instance
 * from getInstance() is used in order: enterRoom() builds the IM client from the room's channel id
 * and access token and joins, callers then register message listeners and a connection-state
 * callback, and leaveRoom() tears it all down. Incoming text goes to MsgListener.onMessage, which
 * parses the envelope; dealMessage then branches on service_type and on the data's "type" field,
 * builds a payload and fans it out through sendMessage to every listener. The room info kept from
 * enterRoom supplies the local user's third-party id and role, which decide whether a message is
 * the user's own, targets them, or is shown at all.
 */
package com.pelvador.vhlive.module.bronew.present;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.ims.VHIM;
import com.pelvador.message.ConnectServer;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvador.com.vss.data.MessageData;
import pelvador.com.vss.data.ResponseChatInfo;
import pelvador.com.vss.data.ResponseImMessageInfo;
import pelvador.com.vss.data.VssMessageAnnouncementData;
import pelvador.com.vss.data.VssMessageChatData;
import pelvador.com.vss.data.VssMessageLotteryData;
import pelvador.com.vss.data.VssMessageQuestionData;
import pelvador.com.vss.data.VssMessageSignData;
import pelvador.com.vss.data.VssMessageSpeakerData;
import pelvador.com.vss.module.room.callback.IMessageLister;
import pelvador.com.vss.module.room.callback.IVssCallBackLister;

public class RoomImManager {
    /**
     * Volatile so the double-checked lock in getInstance() never hands another thread a partly
     * built instance.
     */
    private static volatile RoomImManager instance;
    /**
     * Set by enterRoom and cleared by leaveRoom; message handling reads its join info for the
     * local user's id and role, so it has to be non-null while messages are being delivered.
     */
    private WebinarInfoData roomInfo;
    private final String TAG = "RoomPresenter";
    /**
     * Copy-on-write so listeners can be added or removed while sendMessage is looping; each loop
     * walks a snapshot and never throws ConcurrentModificationException.
     */
    private List<IMessageLister> messageListerList;
    /**
     * Receives IM connection state changes; leaveRoom does not clear it, only the client, the
     * listeners and the room info.
     */
    private IVssCallBackLister vssCallBackLister;
    /**
     * The live IM client: null before enterRoom and after leaveRoom, and sendMsg and
     * setVssCallBackLister both test it for null.
     */
    private VHIM im;

    /**
     * Only the listener list is created here; the room info, the client and the callback stay null
     * until set.
     */
    public RoomImManager() {
        messageListerList = new CopyOnWriteArrayList<>();
    }

    /**
     * The first unsynchronized check keeps later calls lock-free, and the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static RoomImManager getInstance() {
        if (instance == null) {
            synchronized (RoomImManager.class) {
                if (instance == null) {
                    instance = new RoomImManager();
                }
            }
        }
        return instance;
    }

    /**
     * Dropping the client makes later sendMsg calls fail at once with error -1; the listeners are
     * cleared too, so each one must register again after the next enterRoom.
     */
    public void leaveRoom() {
        if (im != null) {
            im.leave();
            im = null;
        }
        messageListerList.clear();
        roomInfo = null;
    }

    /**
     * Expects roomInfo with non-null interact data, because its channel id and paas access token
     * are read straight away to build the client.
     */
    public void enterRoom(WebinarInfoData roomInfo) {
        this.roomInfo = roomInfo;
        im = new VHIM(
                roomInfo.getInteract().getChannel_id(),
                roomInfo.getInteract().getPaas_access_token());
        // Both listeners are attached before join() so handlers are already in place once the
        // client joins the channel.
        im.setOnMessageListener(new MsgListener());
        im.setOnConnectChangedListener(new PelvadorConnectService.OnConnectStateChangedListener() {
            @Override
            public void onStateChanged(ConnectServer.State state, int code) {
                // IM连接状态变化
                if (vssCallBackLister != null) {
                    // The state and code are forwarded unchanged; with no callback registered the
                    // change is simply dropped.
                    vssCallBackLister.onStateChanged(state, code);
                }
            }
        });
        im.join();
    }

    /**
     * The callback is stored only while a client exists, so this must run after enterRoom; before
     * that it only logs an error and the callback is lost.
     */
    public void setVssCallBackLister(IVssCallBackLister vssCallBackLister) {
        if (im != null) {
            this.vssCallBackLister = vssCallBackLister;
        } else {
            Log.e(TAG, "No enter room");
        }
    }

    /**
     * 发送消息
     *
     * @param content         消息内容
     * @param contentForward: 消息类型，为空时为 text，service_custom 时发送自定义消息
     * @param callBack        发送结果回调
     */
    public void sendMsg(String content, String contentForward, CallBack callBack) {
        // A null or empty contentForward falls back to "text"; for example sendMsg("hi", null, cb)
        // sends a text message whose content is "hi".
        String contentType = "text";
        if (TextUtils.isEmpty(contentForward)) {
            contentForward = contentType;
        }

        if (im != null) {
            // "service_custom" goes through the custom-message call, which takes no type; any
            // other value is passed on as the message type.
            if ("service_custom".equals(contentForward)) {
                im.sendCustomMsg(content, new VHIM.Callback() {
                    @Override
                    public void onSuccess() {
                        if (callBack != null) {
                            // The IM client reports success without a payload, so callers get
                            // onSuccess(null) in both branches.
                            callBack.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        if (callBack != null) {
                            // The error code and message come straight from the IM client.
                            callBack.onError(errCode, message);
                        }
                    }
                });
            } else {
                im.sendMsg(content, contentForward, new VHIM.Callback() {
                    @Override
                    public void onSuccess() {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        if (callBack != null) {
                            callBack.onError(errCode, message);
                        }
                    }
                });
            }
        } else {
            // Without a client (never entered, or already left) the callback gets error -1 at once
            // and nothing is sent.
            if (callBack != null) {
                callBack.onError(-1, "初始化失败");
            }
        }
    }

    /**
     * No duplicate check: adding the same listener twice delivers each event to it twice.
     */
    public void setMessageLister(final IMessageLister lister) {
        messageListerList.add(lister);
    }

    public void removeMessageListener(final IMessageLister lister) {
        // Can run during dispatch thanks to the copy-on-write list, though a loop already in
        // progress still reaches the removed listener.
        messageListerList.remove(lister);
    }

    /**
     * Inner class, so its handlers read the manager's room info and listener list directly.
     */
    class MsgListener implements VHIM.OnMessageListener {

        @Override
        public void onChannelStatus(String json) {
        }

        @Override
        public void onMessage(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                ResponseImMessageInfo responseImMessageInfo =
                        JSON.parseObject(json,
                                ResponseImMessageInfo.class);
                // A message with no data string or no service type has nothing to route, so it is
                // dropped here.
                if (TextUtils.isEmpty(responseImMessageInfo.getData())
                        || TextUtils.isEmpty(responseImMessageInfo.getService_type())) {
                    return;
                }
                dealMessage(responseImMessageInfo);
            } catch (Exception e) {
                // Any parse or handling error is printed and only this message is lost; later
                // messages are still handled.
                e.printStackTrace();
            }
        }

        /**
         * Each listener gets a new MessageData holding the type string, the payload and the raw
         * envelope; null entries in the list are skipped.
         */
        private void sendMessage(String serviceType, String type, Object data,
                                 ResponseImMessageInfo responseImMessageInfo) {
            if (messageListerList != null && messageListerList.size() > 0) {
                for (IMessageLister lister : messageListerList) {
                    if (lister != null) {
                        lister.onMessage(
                                new MessageData<Object>(type, data, responseImMessageInfo));
                    }
                }
            }
        }

        /**
         * service_type picks the outer branch and the data's "type" picks the inner one; each
         * branch builds a payload, forwards the raw envelope, or first emits a "refresh" event
         * with no payload.
         */
        private void dealMessage(ResponseImMessageInfo responseImMessageInfo) {

            JSONObject contextJsonObject = null;
            JSONObject dataJsonObject;
            try {
                // The context carries sender details such as nickname, avatar and role; malformed
                // context drops the whole message, while missing context leaves it null and those
                // fields unset.
                if (!TextUtils.isEmpty(responseImMessageInfo.getContext())) {
                    contextJsonObject = new JSONObject(responseImMessageInfo.getContext());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // "-1" survives only when data is not a JSON object; a JSON object without a type
            // field gives "" from optString.
            String type = "-1";
            try {
                // A data string that is not a JSON object is tolerated because the service_custom
                // branch uses the raw data string as its text; the other branches read
                // dataJsonObject.
                try {
                    dataJsonObject = new JSONObject(responseImMessageInfo.getData());
                    type = dataJsonObject.optString("type");
                } catch (Exception e) {
                    dataJsonObject = null;
                }
                switch (responseImMessageInfo.getService_type()) {
                    case "service_im":
                        switch (type) {
                            case "text":
                            case "image":
                                {
                                    // Text and image chat share one payload built from the context
                                    // and the data object.
                                    VssMessageChatData msgChatData = new VssMessageChatData();
                                    List<ResponseChatInfo.ContextBean.AtListBean> atlistBeanList =
                                            new ArrayList<>();
                                    if (contextJsonObject != null) {
                                        msgChatData.setAvatar(contextJsonObject.optString("avatar"));
                                        msgChatData.setRoom_id(contextJsonObject.optString("room_id"));
                                        msgChatData.setRoleName(contextJsonObject.optString("role_name"));
                                        // nickname wins; nick_name is used only when nickname is
                                        // empty or absent.
                                        if (!TextUtils.isEmpty(contextJsonObject.optString("nickname"))) {
                                            msgChatData.setNickname(contextJsonObject.optString("nickname"));
                                        } else {
                                            msgChatData.setNickname(contextJsonObject.optString("nick_name"));
                                        }

                                        // replyMsg is itself a JSON string, parsed into a reply
                                        // bean.
                                        String replyMsgJson = contextJsonObject.optString("replyMsg");
                                        if (!TextUtils.isEmpty(replyMsgJson)) {
                                            msgChatData.setReplyMsg(
                                                    JSON.parseObject(replyMsgJson,
                                                            VssMessageChatData.ReplyMsgBean.class));
                                        }
                                        // The parsed atList replaces the empty default only when
                                        // it has entries, which the mention rewrite below depends
                                        // on.
                                        JSONArray jsonArray = contextJsonObject.optJSONArray("atList");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            atlistBeanList =
                                                    JSON.parseArray(jsonArray.toString(),
                                                            ResponseChatInfo.ContextBean.AtListBean.class);
                                            msgChatData.setAtlist(atlistBeanList);
                                        }
                                    }
                                    // Each image_urls entry is stored through toString, so a
                                    // non-string entry is kept as its text form.
                                    JSONArray jsonArray = dataJsonObject.optJSONArray("image_urls");
                                    if (jsonArray != null) {
                                        List<String> listImage = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Object o = jsonArray.get(i);
                                            listImage.add(o.toString());
                                        }
                                        msgChatData.setImage_urls(listImage);
                                    }

                                    msgChatData.setTime(responseImMessageInfo.getDate_time());
                                    msgChatData.setType(type);
                                    // Mentions arrive as "***" plus the nickname and are rewritten
                                    // to "@" plus the nickname; for example "***Ann hello" with an
                                    // atList entry for Ann becomes "@Ann hello".
                                    String textReplaceMsg = dataJsonObject.optString("text_content");
                                    if (atlistBeanList.size() > 0) {
                                        for (ResponseChatInfo.ContextBean.AtListBean bean :
                                                atlistBeanList) {
                                            textReplaceMsg =
                                                    textReplaceMsg.replace("***" + bean.getNickName(),
                                                            "@" + bean.getNickName());
                                        }
                                    }
                                    msgChatData.setText_content(textReplaceMsg);
                                    msgChatData.setImage_url(
                                            dataJsonObject.optString("image_url"));
                                    msgChatData.setUserId(responseImMessageInfo.getSender_id());
                                    // Marks the message as the user's own when the sender id
                                    // equals the local user's third-party id.
                                    msgChatData.setMy(
                                            responseImMessageInfo.getSender_id()
                                                    .equals(roomInfo.getJoin_info()
                                                            .getThird_party_user_id()));
                                    // Chat reaches listeners typed "service_im" rather than "text"
                                    // or "image"; the inner type travels on the payload.
                                    sendMessage(responseImMessageInfo.getService_type(),
                                            "service_im", msgChatData,
                                            responseImMessageInfo);
                                    break;
                                }

                            // A disable aimed at the local user falls through on purpose: refresh
                            // here, one refresh in permit, two in disable_all, then an event typed
                            // "disable", so four refreshes and the event; aimed at anyone else it
                            // sends one refresh only.
                            case "disable":
                                sendMessage("", "refresh", null,
                                        responseImMessageInfo);
                                String forbidId = dataJsonObject.optString("target_id");
                                if (TextUtils.isEmpty(forbidId) || !TextUtils.equals(forbidId,
                                        roomInfo.getJoin_info()
                                                .getThird_party_user_id())) {
                                    break;
                                }
                                // 目标是自己时继续按 permit 处理

                            case "permit":
                                // A permit aimed at the local user gives three refreshes and then
                                // a "permit" event; aimed at others, one refresh only.
                                sendMessage("", "refresh", null,
                                        responseImMessageInfo);
                                String permitId = dataJsonObject.optString("target_id");
                                if (TextUtils.isEmpty(permitId)
                                        || !TextUtils.equals(permitId,
                                                roomInfo.getJoin_info()
                                                        .getThird_party_user_id())) {
                                    break;
                                }
                                // 目标是自己时继续按 disable_all 处理

                            case "disable_all":
                                // Reached directly for disable_all or by fall-through, and the
                                // last event keeps the original type, such as "disable" or
                                // "permit".
                                sendMessage("", "refresh", null,
                                        responseImMessageInfo);
                                sendMessage("", "refresh", null,
                                        responseImMessageInfo);

                                sendMessage(responseImMessageInfo.getService_type(), type, null,
                                        responseImMessageInfo);
                                break;

                            // Room-wide unmute sends one refresh, then the event with no payload.
                            case "permit_all":
                                sendMessage("", "refresh", null,
                                        responseImMessageInfo);
                                sendMessage(responseImMessageInfo.getService_type(), type, null,
                                        responseImMessageInfo);
                                break;

                            // Any other service_im type is dropped.
                            default:
                        }
                        break;
                    case "service_online":
                        // A hide value of "1" suppresses this join or leave notice entirely.
                        if ("1".equals(dataJsonObject.optString("hide"))) {
                            break;
                        }
                        // A new JSON object carries time and sender id and, when context exists,
                        // name and avatar, with the same nickname then nick_name fallback as chat.
                        JSONObject inoutJson = new JSONObject();
                        inoutJson.put("time", responseImMessageInfo.getDate_time());
                        inoutJson.put("id", responseImMessageInfo.getSender_id());
                        if (contextJsonObject != null) {
                            if (!TextUtils.isEmpty(contextJsonObject.optString("nickname"))) {
                                inoutJson.put("name", contextJsonObject.optString("nickname"));
                            } else {
                                inoutJson.put("name", contextJsonObject.optString("nick_name"));
                            }
                            inoutJson.put("avatar", contextJsonObject.optString("avatar"));
                        }
                        sendMessage(responseImMessageInfo.getService_type(), type, inoutJson,
                                responseImMessageInfo);
                        break;
                    case "service_room":
                        switch (type) {
                            case "sign_in_push":
                                // dealData parses the data string into the given class and
                                // forwards it under the same type.
                                dealData(responseImMessageInfo, type, VssMessageSignData.class);
                                break;

                            case "lottery_push":
                            case "lottery_result_notice":
                                // Both lottery types go through dealLottery, which flags the local
                                // user among the winners.
                                dealLottery(responseImMessageInfo, type);
                                break;

                            case "vrtc_speaker_switch":
                                // Speaker switch emits a refresh before the parsed speaker data.
                                sendMessage("", "refresh", null,
                                        responseImMessageInfo);
                                dealData(responseImMessageInfo, type,
                                        VssMessageSpeakerData.class);
                                break;

                            case "room_announcement":
                                dealData(responseImMessageInfo, type,
                                        VssMessageAnnouncementData.class);
                                break;

                            case "question_answer_open":
                                dealData(responseImMessageInfo, type,
                                        VssMessageAnnouncementData.class);
                                break;

                            case "question_answer_create":
                            case "question_answer_commit":
                                dealData(responseImMessageInfo, type,
                                        VssMessageQuestionData.class);
                                break;

                            //问卷消息
                            case "questionnaire_push":
                                // Only questionnaire_id is forwarded; other fields in data are
                                // left out.
                                String questionnaireId = dataJsonObject.optString("questionnaire_id");
                                JSONObject questionnaireJson = new JSONObject();
                                questionnaireJson.put("questionnaire_id", questionnaireId);
                                sendMessage(responseImMessageInfo.getService_type(), type,
                                        questionnaireJson, responseImMessageInfo);
                                break;

                            case "vrtc_connect_success":
                                {
                                    // A refresh goes first; user_id in the payload is filled from
                                    // room_join_id, not target_id.
                                    sendMessage("", "refresh", null,
                                            responseImMessageInfo);
                                    JSONObject json = new JSONObject();
                                    json.put("nick_name", dataJsonObject.optString("nick_name"));
                                    json.put("user_id", dataJsonObject.optString("room_join_id"));
                                    sendMessage(responseImMessageInfo.getService_type(), type, json,
                                            responseImMessageInfo);
                                    break;
                                }

                            //连接请求通知
                            case "vrtc_connect_apply":

                            //连麦请求取消通知
                            case "vrtc_connect_apply_cancel":

                            //发起方拒绝连麦请求通知
                            case "vrtc_connect_invite_refused":
                                {
                                    // Apply, cancel and invite-refused notices reach listeners
                                    // only when UserManger.isHost accepts the local role name; for
                                    // other roles they are dropped.
                                    if (!UserManger.isHost(roomInfo.getJoin_info().getRole_name())) {
                                        break;
                                    }
                                    JSONObject json = new JSONObject();
                                    json.put("nick_name", dataJsonObject.optString("nick_name"));
                                    json.put("user_id", dataJsonObject.optString("room_join_id"));
                                    sendMessage(responseImMessageInfo.getService_type(), type, json,
                                            responseImMessageInfo);
                                    break;
                                }

                            //连接邀请通知
                            case "vrtc_connect_invite":
                            case "vrtc_connect_agree":
                            case "vrtc_connect_refused":
                                // Invite, agree and refuse are forwarded only when target_id is
                                // the local user, and the envelope itself is the payload.
                                String inviteId = dataJsonObject.optString("target_id");
                                if (!TextUtils.isEmpty(inviteId) && TextUtils.equals(inviteId,
                                        roomInfo.getJoin_info()
                                                .getThird_party_user_id())) {
                                    sendMessage(responseImMessageInfo.getService_type(), type,
                                            responseImMessageInfo, responseImMessageInfo);
                                }
                                break;

                            case "room_kickout":
                            case "room_kickout_cancel":
                                // Kick and un-kick always emit a refresh, but the event itself
                                // goes out only when the local user is the target.
                                sendMessage("", "refresh", null,
                                        responseImMessageInfo);
                                String kickedId = dataJsonObject.optString("target_id");
                                if (!TextUtils.isEmpty(kickedId) && TextUtils.equals(kickedId,
                                        roomInfo.getJoin_info()
                                                .getThird_party_user_id())) {
                                    sendMessage(responseImMessageInfo.getService_type(), type,
                                            responseImMessageInfo, responseImMessageInfo);
                                }
                                break;

                            // Disconnect success emits a refresh and then falls through to build
                            // the same payload as the mute and frame notices.
                            case "vrtc_disconnect_success":
                                sendMessage("", "refresh", null,
                                        responseImMessageInfo);

                            //断流通知
                            case "vrtc_frames_forbid":

                            //禁麦通知
                            case "vrtc_mute":

                            //解除禁麦通知
                            case "vrtc_mute_cancel":
                            case "vrtc_frames_display":
                                // Here user_id comes from target_id, unlike connect success, where
                                // it comes from room_join_id.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_id", dataJsonObject.optString("target_id"));
                                jsonObject.put("nick_name", dataJsonObject.optString("nick_name"));
                                jsonObject.put("room_join_id", dataJsonObject.optString("room_join_id"));
                                sendMessage(responseImMessageInfo.getService_type(), type,
                                        jsonObject, responseImMessageInfo);
                                break;
                            default:
                                // Unknown room types still reach listeners, with the raw envelope
                                // as payload.
                                sendMessage(responseImMessageInfo.getService_type(), type,
                                        responseImMessageInfo, responseImMessageInfo);
                                break;
                        }
                        break;
                    case "service_custom":
                        // The raw data string becomes the text content, since custom data is not
                        // treated as a JSON object.
                        VssMessageChatData msgChatData = new VssMessageChatData();
                        if (contextJsonObject != null) {
                            msgChatData.setAvatar(contextJsonObject.optString("avatar"));
                            msgChatData.setRoom_id(contextJsonObject.optString("room_id"));
                            msgChatData.setRoleName(contextJsonObject.optString("role_name"));

                            if (!TextUtils.isEmpty(contextJsonObject.optString("nickname"))) {
                                msgChatData.setNickname(contextJsonObject.optString("nickname"));
                            } else {
                                msgChatData.setNickname(contextJsonObject.optString("nick_name"));
                            }
                            msgChatData.setRoleName(contextJsonObject.optString("role_name"));
                        }
                        msgChatData.setTime(responseImMessageInfo.getDate_time());
                        msgChatData.setType("text");
                        // Listeners receive this typed "service_custom", while the payload's type
                        // reads "text" and its event marks it as a custom broadcast.
                        msgChatData.event = "custom_broadcast";
                        msgChatData.setText_content(responseImMessageInfo.getData());
                        msgChatData.setUserId(responseImMessageInfo.getSender_id());
                        // Own-message check, as for chat, against the local third-party id.
                        msgChatData.setMy(
                                responseImMessageInfo.getSender_id()
                                        .equals(roomInfo.getJoin_info()
                                                .getThird_party_user_id()));
                        sendMessage(responseImMessageInfo.getService_type(),
                                "service_custom", msgChatData,
                                responseImMessageInfo);
                        break;
                    default:
                        // Unknown service types are forwarded with the raw envelope as payload.
                        sendMessage(responseImMessageInfo.getService_type(), type,
                                responseImMessageInfo, responseImMessageInfo);
                        break;
                }
            } catch (JSONException e) {
                // JSON errors raised while building payloads end handling of this message; other
                // exceptions reach the catch in onMessage.
                e.printStackTrace();
            }
        }

        /* 数据处理 */
        private void dealData(ResponseImMessageInfo responseImMessageInfo, String type,
                              Class clazz) {
            // fastjson parses the data string into the requested class; a null result is not
            // forwarded.
            Object vssMessageSignData =
                    JSON.parseObject(responseImMessageInfo.getData(), clazz);
            if (vssMessageSignData != null) {
                sendMessage(responseImMessageInfo.getService_type(), type, vssMessageSignData,
                        responseImMessageInfo);
            }
        }

        private void dealLottery(
                ResponseImMessageInfo responseImMessageInfo, String type) {
            // Each winner's self flag is true only when its lottery_user_id equals the local
            // third-party id; with no winners the data is forwarded as parsed.
            VssMessageLotteryData lotteryData =
                    JSON.parseObject(responseImMessageInfo.getData(), VssMessageLotteryData.class);
            if (lotteryData != null) {
                List<VssMessageLotteryData.LotteryWinnersBean> lotteryWinnersList =
                        lotteryData.getLottery_winners();
                if (lotteryWinnersList != null && lotteryWinnersList.size() > 0) {
                    for (int i = 0; i < lotteryWinnersList.size(); i++) {
                        VssMessageLotteryData.LotteryWinnersBean bean =
                                lotteryWinnersList.get(i);
                        if (bean.getLottery_user_id().equals(roomInfo.getJoin_info()
                                .getThird_party_user_id())) {
                            bean.setSelf(true);
                        } else {
                            bean.setSelf(false);
                        }
                    }
                }

                sendMessage(responseImMessageInfo.getService_type(), type, lotteryData,
                        responseImMessageInfo);
            }
        }
    }
}
