/*
 * Opens a webinar room, choosing its content from intent extras: a guest brings the webinar info
 * with it, while for a host only an id is given and the info is fetched first. enterRoom then adds
 * either the interactive fragment or the push fragment, builds the presenter and binds the
 * controls. Camera and beauty go to whichever fragment's presenter applies. The mic and camera
 * toggles ask the presenter and change only when it reports back. Leaving goes through a confirm
 * dialog, and leaveRoom does its work only once, whether reached from exit or from onDestroy.
 */
package com.pelvador.vhlive.module.bronew.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.module.broadcast.ChatAdapter;
import com.pelvador.vhlive.module.bronew.fragment.NewBroadcastOnlyFragment;
import com.pelvador.vhlive.module.bronew.fragment.NewBroadcastRtcFragment;
import com.pelvador.vhlive.module.bronew.present.IBroadcastContract;
import com.pelvador.vhlive.module.bronew.present.NewBroadcastPresent;
import com.pelvador.vhlive.module.bronew.present.RoomImManager;
import com.pelvador.vhlive.utils.BaseUtil;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhlive.widget.OutDialogBuilder;
import com.pelvador.vhlive.widget.OutDialog;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

import java.util.Collections;

import pelvador.com.vss.data.VssMessageChatData;

/**
 * The room of a new-version webinar. Its host pushes audio ("1") or video ("2") through
 * NewBroadcastOnlyFragment, or is in the interactive room ("3", NewBroadcastRtcFragment), as every
 * guest is. Everyone chats in the room's IM channel and sees how many are in it.
 */
public class NewBroadcastActivity extends BaseActivity implements IBroadcastContract.IBroadcastView {
    /**
     * Read from the intent; a guest is always treated as type "3", the interactive room.
     */
    private boolean isGuest;
    /**
     * Set in enterRoom; the start button reads the push url and stream name from it.
     */
    private WebinarInfoData info;
    private NewBroadcastPresent present;
    private NewBroadcastOnlyFragment onlyFragment;
    private NewBroadcastRtcFragment rtcFragment;
    private ChatAdapter chatAdapter;
    private RecyclerView rvChat;
    private TextView tvLookNum, tvMic, tvVideo;
    /**
     * Toggled locally on each click and sent to the presenter that applies.
     */
    private boolean beauty = true;
    /**
     * micOpen and videoOpen mirror what the presenter last reported through updateAudioFrame and
     * updateVideoFrame.
     */
    private boolean micOpen = true;
    private boolean videoOpen = true;
    /**
     * Set by the first leaveRoom so that later calls return at once.
     */
    private boolean left;

    public static void startActivity(Context context, boolean isGuest, WebinarInfoData info) {
        Intent intent = new Intent(context, NewBroadcastActivity.class);
        intent.putExtra("isGuest", isGuest);
        // The info travels as a serializable extra and is read back with getSerializableExtra;
        // with no showType extra the room opens in portrait.
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * The host's room: the webinar's orientation (0 portrait, 1 landscape), type and id.
     */
    public static void startActivity(Context context, int showType, String webinarType, String webinarId) {
        Intent intent = new Intent(context, NewBroadcastActivity.class);
        intent.putExtra("showType", showType);
        intent.putExtra("webinarType", webinarType);
        intent.putExtra("webinarId", webinarId);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        // Orientation is requested before the layout is set; showType 1 gives landscape and any
        // other value, or none, gives portrait.
        setRequestedOrientation(getIntent().getIntExtra("showType", 0) == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_new_broadcast);
    }

    @Override
    protected void initView() {
        tvLookNum = findViewById(R.id.tv_look_num);
        tvMic = findViewById(R.id.tv_mic);
        tvVideo = findViewById(R.id.tv_video);
        rvChat = findViewById(R.id.rv_chat);
        rvChat.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatAdapter();
        rvChat.setAdapter(chatAdapter);
        findViewById(R.id.iv_close).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressedClick();
            }
        });
        isGuest = getIntent().getBooleanExtra("isGuest", false);
        // A guest enters straight away with the info from the intent and never fetches it.
        if (isGuest) {
            enterRoom((WebinarInfoData) getIntent().getSerializableExtra("info"));
            return;
        }
        showLoadProgress();
        // On error the message is shown and the room closes without entering, so present stays
        // null.
        ActivityNetworkRequest.getLiveInfo(getIntent().getStringExtra("webinarId"), "", "", "", new CallBack<WebinarInfoData>() {
            @Override
            public void onSuccess(WebinarInfoData data) {
                hideLoadProgress();
                enterRoom(data);
            }

            @Override
            public void onError(int code, String msg) {
                hideLoadProgress();
                baseShowToast(msg);
                finish();
            }
        });
    }

    private void enterRoom(final WebinarInfoData data) {
        info = data;
        ((TextView) findViewById(R.id.tv_name)).setText(BaseUtil.getLimitString(data.getWebinar().subject));
        // E.g. a host with webinarType "1" gets the push fragment, while a guest always takes the
        // "3" branch.
        String type = isGuest ? "3" : getIntent().getStringExtra("webinarType");
        // The orientation is passed to the fragments as "1" for landscape and "0" otherwise.
        String orientation = getIntent().getIntExtra("showType", 0) == 1 ? "1" : "0";
        if ("3".equals(type)) {
            rtcFragment = NewBroadcastRtcFragment.getInstance(orientation);
            addFragment(rtcFragment);
        } else {
            // The push fragment gets the type, the webinar id, the orientation and the avatar from
            // the join info.
            onlyFragment = NewBroadcastOnlyFragment.getInstance(type, data.getWebinar().id, orientation,
                    data.getJoin_info().getAvata());
            addFragment(onlyFragment);
            findViewById(R.id.tv_start).setVisibility(View.VISIBLE);
            tvMic.setVisibility(View.GONE);
            tvVideo.setVisibility(View.GONE);
        }
        // rtcFragment is null here in the push case, so the presenter is built without one.
        present = new NewBroadcastPresent(this, rtcFragment);
        present.init(data);
        present.initInputView();
        if (rtcFragment != null) {
            // Everyone's stream is made on entering: a host's is published on connecting, a
            // guest's when they go on the mic.
            rtcFragment.setRoomInfo(this, true, data, new CallBack() {
                @Override
                public void onSuccess(Object result) {
                    // Only after this does the presenter hold the local stream; an error just
                    // shows a message and the room stays open.
                    present.setLocalStream(rtcFragment.getLocalStream());
                }

                @Override
                public void onError(int code, String msg) {
                    baseShowToast(msg);
                }
            });
        }
        // Bound after the presenter exists, because every control below calls into it.
        bindControls();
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
                // Starts the push with the url and stream name from the info stored by enterRoom.
                onlyFragment.getPresent().startBroadcast(info.push.url, info.push.stream_name);
            }
        });
        findViewById(R.id.tv_camera).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Camera and beauty use the push fragment's presenter when there is one, otherwise
                // the room presenter.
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
                // Asks for the opposite of micOpen; the flag and label change only when
                // updateAudioFrame comes back.
                present.onSwitchAudio(!micOpen);
            }
        });
        tvVideo.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Same as the mic: videoOpen and the label follow updateVideoFrame.
                present.onSwitchVideo(!videoOpen);
            }
        });
    }

    /**
     * Leaving asks first; then the push and the interactive room stop, and the room is left.
     */
    @Override
    public void onBackPressedClick() {
        // A null presenter means enterRoom has not run, e.g. the host's info fetch is still
        // pending, so the screen closes without asking.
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
        if (onlyFragment != null) {
            onlyFragment.setFinish(true);
        }
        // Hides the input view before the room is left.
        present.hintInputView();
        leaveRoom();
        finish();
    }

    /**
     * However the room ends (exit, kick-out, live over), the IM channel and the interactive room
     * are left once; the push stops as its fragment goes.
     */
    private void leaveRoom() {
        // E.g. finishBroadcast calls this, then finish leads to onDestroy calling it again, which
        // returns here.
        if (present == null || left) {
            return;
        }
        left = true;
        if (rtcFragment != null) {
            rtcFragment.setFinish(true);
            rtcFragment.finish();
        }
        // The presenter is unsubscribed before the IM channel is left.
        present.unSubscribe();
        RoomImManager.getInstance().leaveRoom();
    }

    @Override
    protected void onDestroy() {
        leaveRoom();
        super.onDestroy();
    }

    @Override
    public void refreshUserList() {
        // The new room shows no member list; the online count comes with every message.
    }

    @Override
    public void refreshStream(String streamId, int type, int position) {
        if (rtcFragment != null) {
            rtcFragment.updatePic(streamId, type, position);
        }
    }

    @Override
    public void notifyDataChangedChat(VssMessageChatData data) {
        chatAdapter.addData(Collections.singletonList(data));
        // Keeps the newest message in view.
        rvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    @Override
    public void showLookNum(int onlineNum, int pv) {
        // Only the online count is shown; pv is not used.
        tvLookNum.setText(onlineNum + "人在线");
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void updateMain(String streamId) {
        if (rtcFragment != null) {
            rtcFragment.setMainId(streamId);
        }
    }

    @Override
    public void setMic(boolean open) {
        // The mic and camera toggles are shown and hidden together.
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
        // Disables the start button so no new push can begin, and tells the user.
        findViewById(R.id.tv_start).setEnabled(false);
        baseShowToast("直播已结束");
    }

    @Override
    public void showToast(String msg) {
        baseShowToast(msg);
    }
}
