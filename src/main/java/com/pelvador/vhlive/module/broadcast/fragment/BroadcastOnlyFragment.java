/*
 * Runs one live push session in the broadcast screen. It builds a VHLivePusher from the fragment
 * arguments, shows either the camera preview or an avatar panel for voice pushing, and reports
 * pusher states through a progress indicator, toasts and VssRoomManger. The host drives it through
 * IBroadcastOnlyPresent, mainly startBroadcast, which toggles start, pause and resume. Lifecycle
 * callbacks pause and resume the stream, gated by the isStop and finish flags the host sets, and
 * onDestroy releases the pusher, the headset receiver and the capture view. All setup happens in
 * onCreateView, and most other methods rely on it having run.
 */
package com.pelvador.vhlive.module.broadcast.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.constraint.Group;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelvador.lss.push.VHLivePusher;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.push.VHAudioCapture;
import com.pelvador.push.VHLivePushConfig;
import com.pelvador.push.VHVideoCaptureView;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseFragment;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.module.broadcast.present.IBroadcastOnlyLister;
import com.pelvador.vhlive.utils.net.HeadsetUtil;

import pelvador.com.vss.module.room.VssRoomManger;

/**
 * @ brief 视频直播
 */

public class BroadcastOnlyFragment extends BaseFragment implements IBroadcastOnlyLister.IBroadcastOnlyPresent {
    private String broadcastType;
    private String orientation;
    private View rootView;
    private VHLivePusher pusher;
    private VHVideoCaptureView captureView;
    private RelativeLayout ll_captureView;
    //语音直播相关
    private ImageView iv_a_bg;
    private ImageView avatarLand;

    private ImageView avatarPro;
    private Group groupPro;

    private TextView tvAPro;
    private TextView tvALan;

    private LinearLayout llLand;
    /**
     * While true, onPause pauses a started stream and onResume resumes it. setStop(false) makes
     * the next pause/resume cycle leave the pusher alone, and onResume sets the flag back to true
     * afterwards.
     */
    private boolean isStop = true;
    /**
     * Once true, onResume returns early, so the stream is not resumed and isStop is not reset.
     */
    private boolean finish = false;//页面被close
    private HeadsetUtil headsetUtil;

    /**
     * The arguments go into a Bundle so they survive the fragment being recreated. broadcastType
     * "2" selects voice pushing, and orientation "1" selects the land views and screenOri 0.
     */
    public static BroadcastOnlyFragment getInstance(String broadcastType, String orientation, String avatar) {
        BroadcastOnlyFragment broadcastOnlyFragment = new BroadcastOnlyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("broadcastType", broadcastType);
        bundle.putString("orientation", orientation);
        bundle.putString("avatar", avatar);
        broadcastOnlyFragment.setArguments(bundle);
        return broadcastOnlyFragment;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    /**
     * orientation is read only in onCreateView, so before that the capture view is never released
     * here. Once it is nulled, changeCamera, showBeauty and onDestroy skip it through their null
     * checks.
     */
    public void setFinish(boolean finish) {
        this.finish = finish;
        if ("1".equals(orientation)) {
            if (captureView != null) {
                captureView.release();
            }
            captureView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_broadcast_only, container, false);
        captureView = rootView.findViewById(R.id.captureView);
        ll_captureView = rootView.findViewById(R.id.ll_captureView);
        iv_a_bg = rootView.findViewById(R.id.iv_a_bg);


        avatarLand = rootView.findViewById(R.id.iv_avatar_land);
        avatarPro = rootView.findViewById(R.id.iv_avatar_pro);
        groupPro = rootView.findViewById(R.id.group_pro);
        tvAPro = rootView.findViewById(R.id.tv_a_pro);
        tvALan = rootView.findViewById(R.id.tv_a_land);
        llLand = rootView.findViewById(R.id.ll_land);
        // getArguments is null unless the fragment was made through getInstance, and then this
        // line throws.
        broadcastType = getArguments().getString("broadcastType");
        orientation = getArguments().getString("orientation");
        initCamera();
        return rootView;
    }

    /**
     * It needs the views bound and both arguments read first, which is why onCreateView calls it
     * last.
     */
    private void initCamera() {
        VHAudioCapture audioCapture = new VHAudioCapture();
        VHLivePushConfig vhLivePushConfig = new VHLivePushConfig(3);
        vhLivePushConfig.videoBitrate = 1300;
        // Any other orientation, null included, gets screenOri 1.
        if ("1".equals(orientation)) {
            vhLivePushConfig.screenOri = 0;
        } else {
            vhLivePushConfig.screenOri = 1;
        }
        if ("2".equals(broadcastType)) {
            //语音直播
            vhLivePushConfig.streamType = 3;
            captureView.setVisibility(View.GONE);
            ll_captureView.setVisibility(View.GONE);
            iv_a_bg.setVisibility(View.VISIBLE);
            if ("1".equals(orientation)) {
                tvAPro.setVisibility(View.GONE);
                llLand.setVisibility(View.VISIBLE);
                avatarLand.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(UserManger.judgePic(getArguments().getString("avatar")))
                        .apply(new RequestOptions().placeholder(R.mipmap.ic_avatar)
                        .error(R.mipmap.ic_avatar))
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(avatarLand);
                iv_a_bg.setBackgroundResource(R.mipmap.icon_bro_voice_bg_land);
            } else {
                tvALan.setVisibility(View.GONE);
                groupPro.setVisibility(View.VISIBLE);
                avatarPro.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(UserManger.judgePic(getArguments().getString("avatar")))
                        .apply(new RequestOptions().placeholder(R.mipmap.ic_avatar)
                                .error(R.mipmap.ic_avatar)
                                .transforms(new CircleCrop()))
                        .into(avatarPro);
                iv_a_bg.setBackgroundResource(R.mipmap.icon_bro_voice_bg);
            }
        } else {
            // Every broadcastType other than "2" pushes video with the camera preview shown.
            vhLivePushConfig.streamType = 1;
            captureView.setVisibility(View.VISIBLE);
            ll_captureView.setVisibility(View.VISIBLE);

        }

        // The capture view is handed over even for voice pushing, where it stays hidden.
        pusher = new VHLivePusher(captureView, audioCapture, vhLivePushConfig);
        if (headsetUtil == null) {
            headsetUtil = new HeadsetUtil();
        }
        // The receiver is registered on each initCamera call and released in onDestroy.
        headsetUtil.registerHeadsetReceiver();
        //判断耳机或蓝牙是否连着
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, and that case counts as a
        // disconnected headset.
        int headsetState = blueadapter == null ? BluetoothProfile.STATE_DISCONNECTED : blueadapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        // A connected Bluetooth headset or a wired headset switches audio to normal mode and
        // starts a Bluetooth SCO link. Otherwise audio routing is left unchanged.
        if (BluetoothProfile.STATE_CONNECTED == headsetState || audioManager.isWiredHeadsetOn()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
            Log.e("intent", "join 链接");
        } else {
            Log.e("intent", "on 链接");
        }
        captureView.setCameraDrawMode(Constants.VideoMode.DRAW_MODE_ASPECTFILL);
        captureView.switchCamera();
        pusher.setListener(new VHPlayerListener() {
            @Override
            public void onStateChanged(Constants.State state) {

                // These callbacks map pusher states onto the loading indicator; IDLE and BUFFER
                // both show it.
                switch (state) {
                    case IDLE:
                    case BUFFER:
                        // 显示缓冲等待效果
                        showLoadProgress();
                        break;
                    case START:
                        // 开始直播
                        baseShowToast("直播开始");
                        // Both labels are updated because initCamera's voice branch hides one or
                        // the other depending on orientation.
                        tvAPro.setText("语音直播中…");
                        tvALan.setText("语音直播中…");
                        // Notifies the room that the live session started, passing null.
                        VssRoomManger.getInstance().roomStartLive(null);
                        hideLoadProgress();
                        break;
                    case STOP:
                        hideLoadProgress();
                        // 停止播放
                        break;
                }
            }

            @Override
            public void onError(int event, int ve, String string) {
                hideLoadProgress();
                baseShowToast(string);
            }

            @Override
            public void onEvent(int event, String string) {
            }
        });
    }

    /**
     * Acts only when resumeAble is true, the same check playResume uses.
     */
    public void playStop() {
        if (pusher != null) {
            if (pusher.resumeAble())
                pusher.stop();
        }
    }

    public void playResume() {
        if (pusher != null) {
            if (pusher.resumeAble())
                pusher.resume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finish)
            return;
        if (pusher != null) {
            if (pusher.resumeAble()) {
                // Resumes only a stream not already in START, and only while isStop allows it.
                // After setStop(false) the pusher is left as it is, and isStop returns to true
                // below.
                if (pusher.getState() != Constants.State.START && isStop) {
                    showLoadProgress();
                    try {
                        pusher.resume();
                    } catch (Exception e) {
                        Log.e("dd", "");
                    }
                }

            }
        }
        isStop = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pusher != null) {
            // Only a stream in START is paused, and only while isStop is true.
            if (pusher.getState() == Constants.State.START && isStop) {
                pusher.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pusher != null) {
            pusher.release();
            pusher = null;
        }
        // headsetUtil is created in initCamera, so this needs onCreateView to have run. The
        // capture view may already be null after setFinish.
        headsetUtil.releaseHeadsetReceiver();
        if (captureView != null) {
            captureView.release();
        }
    }

    @Override
    public void startBroadcast(String url, String id) {
        // Toggles the stream: a stream in START pauses, a resumable pusher resumes, and only
        // otherwise does a new push start, so url and id are used only then. For example, three
        // calls in a row give start, pause, resume.
        if (pusher.getState() == Constants.State.START) {
            pusher.pause();
        } else {
            if (pusher.resumeAble()) {
                pusher.resume();
            } else {
                pusher.start(url, id);
            }
        }
    }

    @Override
    public void changeCamera() {
        if (captureView != null) {
            captureView.switchCamera();
        }
    }

    @Override
    public void showBeauty(boolean beauty) {
        // Beauty on sets level 3 and off sets 0. Nothing happens without a capture view.
        if (captureView != null) {
            if (beauty) {
                captureView.setBeautyLevel(3);
            } else {
                captureView.setBeautyLevel(0);
            }
        }
    }

    /**
     * The fragment itself is the presenter the host talks to.
     */
    public IBroadcastOnlyLister.IBroadcastOnlyPresent getPresent() {
        return this;
    }

}
