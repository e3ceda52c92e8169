/*
 * Screen for an old-version webinar room. The intent brings the webinar info and a guest flag.
 * Orientation comes from the show type. initView enters the vss room behind the progress dialog
 * and finishes the screen on failure. On success enterRoom builds the presenter. It then takes one
 * of two paths: the push fragment (a host whose layout is not "3") or the interactive room with
 * tiles. Both paths then bind the controls and load the user list. Leaving goes through a confirm
 * dialog, then finishBroadcast, then leaveRoom. onDestroy also calls leaveRoom, and the left flag
 * keeps it to one run.
 */
package com.pelvador.vhlive.module.broadcast.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.data.UserLimitListData;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.module.broadcast.ChatAdapter;
import com.pelvador.vhlive.module.broadcast.fragment.BroadcastOnlyFragment;
import com.pelvador.vhlive.module.broadcast.present.BroadcastPresent;
import com.pelvador.vhlive.module.broadcast.present.IBroadcastContract;
import com.pelvador.vhlive.module.broadcast.present.UserListPresent;
import com.pelvador.vhlive.utils.BaseUtil;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhlive.widget.OutDialog;
import com.pelvador.vhlive.widget.OutDialogBuilder;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pelvador.com.vss.CallBack;
import pelvador.com.vss.data.ResponsePushInfo;
import pelvador.com.vss.data.ResponseRoomInfo;
import pelvador.com.vss.data.VssMessageChatData;
import pelvador.com.vss.module.room.VssRoomManger;
import pelvador.com.vss.module.rtc.IVssRtcLister;
import pelvador.com.vss.module.rtc.VssRtcManger;

/**
 * The room of an old-version webinar, entered through the vss SDK. Its host pushes audio or video
 * through BroadcastOnlyFragment; in an interactive webinar, and for every guest, the room's
 * streams play in tiles through VssRtcManger. Everyone chats, sees how many are in the room and
 * who they are.
 */
public class BroadcastActivity extends BaseActivity implements IBroadcastContract.IBroadcastView {
    /**
     * Read from the intent in setContentView and used from then on, so the screen needs this
     * extra.
     */
    private BroadcastInfoResponse info;
    private boolean isGuest;
    /**
     * Set only by enterRoom, and isHost() reads it, so isHost() can be used only after the room
     * was entered.
     */
    private ResponseRoomInfo roomInfo;
    private BroadcastPresent present;
    /**
     * Set only on the push path. When it is set, the camera and beauty buttons go to its presenter
     * instead of present.
     */
    private BroadcastOnlyFragment onlyFragment;
    private ChatAdapter chatAdapter;
    private RecyclerView rvChat;
    private LinearLayout llStreams;
    private TextView tvLookNum, tvUsers, tvMic, tvVideo;
    /**
     * Maps userId to its render view. Holding one tile per user means a later stream from the same
     * user adds no tile.
     */
    private final Map<String, View> tiles = new HashMap<>();
    private boolean beauty = true;
    /**
     * Mirrors the state last reported through updateAudioFrame and updateVideoFrame. A click asks
     * the presenter for the opposite state.
     */
    private boolean micOpen = true;
    private boolean videoOpen = true;
    /**
     * Set by the first leaveRoom run, so later calls return at once.
     */
    private boolean left;

    public static void startActivity(Context context, boolean isGuest, BroadcastInfoResponse info) {
        Intent intent = new Intent(context, BroadcastActivity.class);
        intent.putExtra("isGuest", isGuest);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        info = (BroadcastInfoResponse) getIntent().getSerializableExtra("info");
        // Show type 1 is landscape; any other value is portrait. The orientation is set before the
        // layout is inflated.
        setRequestedOrientation(info.getWebinar_show_type() == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_broadcast);
    }

    @Override
    protected void initView() {
        isGuest = getIntent().getBooleanExtra("isGuest", false);
        tvLookNum = findViewById(R.id.tv_look_num);
        tvUsers = findViewById(R.id.tv_users);
        tvMic = findViewById(R.id.tv_mic);
        tvVideo = findViewById(R.id.tv_video);
        llStreams = findViewById(R.id.ll_streams);
        rvChat = findViewById(R.id.rv_chat);
        rvChat.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatAdapter();
        rvChat.setAdapter(chatAdapter);
        ((TextView) findViewById(R.id.tv_name)).setText(BaseUtil.getLimitString(info.getWebinar_title()));
        // The online count is hidden when is_show_online_count is 0.
        tvLookNum.setVisibility(info.getIs_show_online_count() == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_close).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressedClick();
            }
        });
        showLoadProgress();
        VssRoomManger.getInstance().enterRoom(info.getVss_token(), info.getVss_id(), new CallBack<ResponseRoomInfo>() {
            @Override
            public void onSuccess(ResponseRoomInfo data) {
                // Either way the progress dialog is hidden. On error, the message is toasted and
                // the screen closes.
                hideLoadProgress();
                enterRoom(data);
            }

            @Override
            public void onError(int errorNo, String msg) {
                hideLoadProgress();
                baseShowToast(msg);
                finish();
            }
        });
    }

    private boolean isHost() {
        // Role "1" means host here, the same rule as UserManger.isHost.
        return "1".equals(roomInfo.getRole_name());
    }

    private void enterRoom(ResponseRoomInfo data) {
        roomInfo = data;
        present = new BroadcastPresent(this);
        present.init(data);
        present.setMsgLister();
        present.initInputView();
        // Layout "3" takes the interactive path even for a host. For the fragment's type, layout
        // "1" gives "2" and any other layout gives "1".
        if (isHost() && !"3".equals(info.getWebinar_layout())) {
            // Voice is type "2" for the fragment.
            onlyFragment = BroadcastOnlyFragment.getInstance("1".equals(info.getWebinar_layout()) ? "2" : "1",
                    String.valueOf(info.getWebinar_show_type()), info.getWebinar_user_icon());
            addFragment(onlyFragment);
            // The start button appears only on this path. The mic and video buttons are hidden
            // because the fragment does the pushing.
            findViewById(R.id.tv_start).setVisibility(View.VISIBLE);
            tvMic.setVisibility(View.GONE);
            tvVideo.setVisibility(View.GONE);
        } else {
            enterInteractiveRoom();
        }
        // Controls are bound after the presenter exists, since their listeners call it.
        bindControls();
        refreshUserList();
    }

    private void enterInteractiveRoom() {
        VssRtcManger.getInstance(this).setRtvLister(new RtcLister());
        // At entry only a host sees the mic and video buttons. A guest gets them when the
        // presenter calls setMic(true).
        setMic(isHost());
        // Everyone's stream is made on entering: a host's is published on connecting, a guest's
        // when they go on the mic.
        VssRtcManger.getInstance(this).speak(true, null, new CallBack() {
            @Override
            public void onSuccess(Object data) {
                // The local stream goes to the presenter only if the vss SDK made one.
                if (VssRtcManger.getLocalStream() != null) {
                    present.setLocalStream(VssRtcManger.getLocalStream());
                }
            }

            @Override
            public void onError(int errorNo, String msg) {
                baseShowToast(msg);
            }
        });
    }

    private void bindControls() {
        findViewById(R.id.tv_chat).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                present.showInputView();
            }
        });
        findViewById(R.id.tv_start).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("webinar_id", info.getWebinar_id());
                // Status "1" starts the live; finishBroadcast sends "2" to end it.
                params.put("status", "1");
                present.starBroadcast(params);
            }
        });
        findViewById(R.id.tv_camera).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onlyFragment != null) {
                    onlyFragment.getPresent().changeCamera();
                } else {
                    present.changeCamera();
                }
            }
        });
        findViewById(R.id.tv_beauty).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The beauty state flips first, then the same value goes to whichever presenter is
                // active and to the button label.
                beauty = !beauty;
                if (onlyFragment != null) {
                    onlyFragment.getPresent().showBeauty(beauty);
                } else {
                    present.showBeauty(beauty);
                }
                ((TextView) v).setText(beauty ? "美颜开" : "美颜关");
            }
        });
        tvMic.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The label does not change here. It changes only when the presenter calls
                // updateAudioFrame back.
                present.onSwitchAudio(!micOpen);
            }
        });
        tvVideo.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                present.onSwitchVideo(!videoOpen);
            }
        });
    }

    /**
     * The live switched on: the push starts (or pauses and resumes) at the room's push address.
     */
    @Override
    public void starBroadcastSuccess() {
        VssRoomManger.getInstance().roomGetPushInfo(info.getVss_token(), new CallBack<ResponsePushInfo>() {
            @Override
            public void onSuccess(ResponsePushInfo push) {
                // tv_start, the only button that starts the live, is shown only on the push path,
                // where onlyFragment is set.
                onlyFragment.getPresent().startBroadcast(push.getPush_url(), push.getStream_name());
            }

            @Override
            public void onError(int errorNo, String msg) {
                baseShowToast(msg);
            }
        });
    }

    @Override
    public void starBroadcastFail(String errorMsg) {
        baseShowToast(errorMsg);
    }

    /**
     * Leaving asks first; a host's live then ends, the push and the interactive room stop, and
     * the room is left.
     */
    @Override
    public void onBackPressedClick() {
        // Before the room is entered there is nothing to leave, so back simply closes the screen
        // without the dialog.
        if (present == null) {
            finish();
            return;
        }
        OutDialog dialog = new OutDialogBuilder().title("确定要退出直播间吗？").tv1("取消").tv2("退出")
                .clickLister2(new OutDialog.ClickLister() {
                    @Override
                    public void click() {
                        finishBroadcast();
                    }
                }).build(this);
        dialog.show();
    }

    private void finishBroadcast() {
        // Only a host ends the live on the server, with status "2", before leaving.
        if (isHost()) {
            Map<String, String> params = new HashMap<>();
            params.put("webinar_id", info.getWebinar_id());
            params.put("status", "2");
            present.finishBroadcast(params);
        }
        // The input view is hidden before the room is left and the screen finishes.
        present.hintInputView();
        leaveRoom();
        finish();
    }

    /**
     * However the room ends (exit, kick-out, live over), the push stops and the interactive room
     * and the room's IM channel are left, once.
     */
    private void leaveRoom() {
        // If present is null the room was never entered. The left flag stops the onDestroy call
        // from running the leave a second time after finishBroadcast.
        if (present == null || left) {
            return;
        }
        left = true;
        if (onlyFragment != null) {
            // The fragment is marked finished before its playback is stopped.
            onlyFragment.setFinish(true);
            onlyFragment.playStop();
        }
        // The interactive room is left with the host flag, then the room itself through
        // VssRoomManger.
        VssRtcManger.leaveRoom(isHost());
        VssRoomManger.getInstance().leaveRoom();
    }

    @Override
    protected void onDestroy() {
        leaveRoom();
        super.onDestroy();
    }

    @Override
    public void refreshUserList() {
        Map<String, String> params = new HashMap<>();
        params.put("webinar_id", info.getWebinar_id());
        // Each refresh uses a new UserListPresent. On error the previous text stays.
        new UserListPresent().createBroadcast(params, new CallBack<UserLimitListData>() {
            @Override
            public void onSuccess(UserLimitListData data) {
                StringBuilder names = new StringBuilder();
                for (UserLimitListData.UserBean user : data.getList()) {
                    // Names are joined with "、" and no leading separator: A and B give "A、B".
                    names.append(names.length() == 0 ? "" : "、").append(user.getNick_name());
                }
                tvUsers.setText(names);
            }

            @Override
            public void onError(int errorNo, String msg) {
            }
        });
    }

    private void addTile(Stream stream) {
        // An existing tile for the user is kept, which is why updateStream can call this
        // harmlessly.
        if (tiles.containsKey(stream.userId)) {
            return;
        }
        VHRenderView view = new VHRenderView(this);
        view.init(null, null);
        view.stream = stream;
        stream.addRenderView(view);
        // Zero width with weight 1 makes the tiles share the row equally; three tiles get a third
        // each.
        llStreams.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tiles.put(stream.userId, view);
    }

    private void removeTile(Stream stream) {
        // Removal is keyed by userId. The stream's render views are detached only when a tile
        // existed.
        View view = tiles.remove(stream.userId);
        if (view != null) {
            stream.removeAllRenderView();
            llStreams.removeView(view);
        }
    }

    /**
     * The interactive room's streams, as tiles.
     */
    private class RtcLister implements IVssRtcLister {
        @Override
        public void onRefreshMemberState() {
            // Every member change reloads the user list shown on screen.
            refreshUserList();
        }

        @Override
        public void onRefreshMembers(JSONObject members) {
            refreshUserList();
        }

        @Override
        public void addStream(Stream stream) {
            addTile(stream);
        }

        @Override
        public void removeStream(Stream stream) {
            removeTile(stream);
        }

        @Override
        public void onDidPublishStream(Stream stream) {
            addTile(stream);
        }

        @Override
        public void onDidUnPublishStream(Stream stream) {
            removeTile(stream);
        }

        @Override
        public void updateStream(Stream stream) {
            // A tile stays as it is: mute and camera dim it through the room's messages.
            addTile(stream);
        }

        @Override
        public void roomStatusMessageChange(Room room, int status) {
        }

        @Override
        public void onReconnect(int total, int current) {
        }

        @Override
        public void onStreamMixed(JSONObject message) {
        }
    }

    @Override
    public void refreshStream(String userId, int type, int position) {
        View tile = tiles.get(userId);
        if (tile != null) {
            // A type or position of 0 dims the tile to half. For example (0, 1) gives 0.5 and (1,
            // 1) gives 1.
            tile.setAlpha(type == 0 || position == 0 ? 0.5f : 1f);
        }
    }

    @Override
    public void notifyDataChangedChat(VssMessageChatData data) {
        // Each message is appended as a single item, then the list scrolls to the last one.
        chatAdapter.addData(Collections.singletonList(data));
        rvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    /**
     * The count follows the room's IM channel; when it changes, so does the user list.
     */
    @Override
    public void showLookNum(int onlineNum, int pv) {
        String count = onlineNum + "人在线";
        // For example 12 online reads "12人在线". When the text is unchanged, the user list is not
        // reloaded.
        if (!count.contentEquals(tvLookNum.getText())) {
            tvLookNum.setText(count);
            refreshUserList();
        }
    }

    @Override
    public Activity getActivity() {
        // Returns this screen, so the presenter gets the activity it works in.
        return this;
    }

    @Override
    public void updateMain(String userId) {
        View tile = tiles.get(userId);
        if (tile != null) {
            // Removing then re-adding at index 0 moves the user's tile to the front of the row.
            llStreams.removeView(tile);
            llStreams.addView(tile, 0);
        }
    }

    @Override
    public void setMic(boolean open) {
        // The mic and camera buttons are shown and hidden together.
        tvMic.setVisibility(open ? View.VISIBLE : View.GONE);
        tvVideo.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateAudioFrame(boolean open) {
        micOpen = open;
        tvMic.setText(open ? "静音" : "开麦");
    }

    @Override
    public void updateVideoFrame(boolean open) {
        videoOpen = open;
        tvVideo.setText(open ? "关摄像头" : "开摄像头");
    }

    @Override
    public void forbidBroadcast() {
        // The start button is disabled and a toast shown; the room is not left here.
        findViewById(R.id.tv_start).setEnabled(false);
        baseShowToast("直播已结束");
    }

    @Override
    public void showToast(String msg) {
        baseShowToast(msg);
    }
}
