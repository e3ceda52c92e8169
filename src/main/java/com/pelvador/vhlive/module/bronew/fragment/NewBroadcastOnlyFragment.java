/*
 * Runs a live push stream that shows either a camera preview or, for audio-only broadcasts, a
 * background image with an avatar, and exposes push controls through the presenter interface it
 * implements. onCreateView reads the getInstance arguments, then initCamera builds the push
 * config, the pusher over the capture view and audio capture, and a state listener that reports
 * the start to the server. It also sets up headset audio routing. Lifecycle callbacks and
 * startBroadcast share one pusher through start, pause, resume and release. Two outside flags,
 * isStop and finish, can skip one pause/resume pass or turn resuming off.
 */
package com.pelvador.vhlive.module.bronew.fragment;

import android.bluetooth.BluetoothAdapter;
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
import com.pelvador.vhlive.module.bronew.present.IBroadcastOnlyLister;
import com.pelvador.vhlive.utils.net.HeadsetUtil;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.network.ActivityNetworkRequest;

/**
 * 音视频tab
 *
 */

public class NewBroadcastOnlyFragment extends BaseFragment implements IBroadcastOnlyLister.IBroadcastOnlyPresent {
    private View rootView;
    private VHVideoCaptureView captureView;

    private String broadcastType;

    private VHLivePusher pusher;
    /**
     * Starts true and is reset to true at the end of every onResume. After setStop(false), the
     * next onPause skips pausing and the next onResume skips resuming, once.
     */
    private boolean isStop = true;
    /**
     * Once true, onResume returns early, so the stream is not resumed and isStop is not reset.
     */
    private boolean finish=false;
    private String orientation;
    private String webinarId;
    private ImageView iv_a_bg, avatarLand, avatarPro;
    private TextView tvAPro, tvALan;
    private HeadsetUtil headsetUtil; //手机耳机信号
    private Group groupPro;
    private LinearLayout llLand;
    private RelativeLayout ll_captureView;

    /**
     * The arguments are read only in onCreateView. "1" for broadcastType selects audio-only, and
     * "1" for orientation selects the landscape layout.
     */
    public static NewBroadcastOnlyFragment getInstance(String broadOnly, String webinarId, String orientation, String avatar) {
        NewBroadcastOnlyFragment fragment = new NewBroadcastOnlyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("broadcastType", broadOnly);
        bundle.putString("webinarId", webinarId);
        bundle.putString("orientation", orientation);
        bundle.putString("avatar", avatar);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;

    }

    public void setFinish(boolean finish) {
        this.finish = finish;
        // Only in landscape is the preview released here and nulled. The null checks in
        // changeCamera, showBeauty and onDestroy rely on that.
        if("1".equals(orientation) && null != captureView){
            captureView.release();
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

        // These must be read before initCamera, which branches on broadcastType and orientation.
        broadcastType = getArguments().getString("broadcastType");
        orientation = getArguments().getString("orientation");
        webinarId = getArguments().getString("webinarId");
        initCamera();
        return rootView;
    }

    /**
     * 初始化操作
     */
    private void initCamera() {
        VHAudioCapture audioCapture = new VHAudioCapture();//录音类
        //新建直播配置文件
        VHLivePushConfig config = new VHLivePushConfig(3);
        config.videoBitrate = 1300;
        //需要与您申请直播流时填写的横竖屏录制模式对应
        if ("1".equals(orientation)) {
            //横屏
            config.screenOri = 0;
        } else {
            config.screenOri = 1;
        }

        // In the audio-only branch the capture view is hidden but still handed to the pusher
        // below. The orientation picks which avatar view and background are shown.
        if ("1".equals(broadcastType)) {
            //纯音频
            config.streamType = 3;
            captureView.setVisibility(View.GONE);
            ll_captureView.setVisibility(View.GONE);
            iv_a_bg.setVisibility(View.VISIBLE);
            if ("1".equals(orientation)) {
                tvAPro.setVisibility(View.GONE);
                llLand.setVisibility(View.VISIBLE);
                avatarLand.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(UserManger.judgePic(getArguments().getString("avatar"))).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar).transforms(new CircleCrop())).into(avatarLand);
                iv_a_bg.setBackgroundResource(R.mipmap.icon_bro_voice_bg_land);
            } else {
                tvALan.setVisibility(View.GONE);
                groupPro.setVisibility(View.VISIBLE);
                avatarPro.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(UserManger.judgePic(getArguments().getString("avatar"))).apply(new RequestOptions().placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar).transforms(new CircleCrop())).into(avatarPro);
                iv_a_bg.setBackgroundResource(R.mipmap.icon_bro_voice_bg);
            }

        } else {
            //音视频
            config.streamType = 1;
            captureView.setVisibility(View.VISIBLE);
            ll_captureView.setVisibility(View.VISIBLE);
        }


        // Built only after screenOri and streamType are set, so the pusher gets the finished
        // config.
        pusher = new VHLivePusher(captureView, audioCapture, config);
        if (headsetUtil == null) {
            headsetUtil = new HeadsetUtil();
        }
        // Paired with releaseHeadsetReceiver in onDestroy.
        headsetUtil.registerHeadsetReceiver();
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //配置相机镜像模式
        captureView.setCameraDrawMode(Constants.VideoMode.DRAW_MODE_ASPECTFILL);

        //打开后置摄像头
        captureView.switchCamera();

        //设置直播监听（主要监听状态）
        pusher.setListener(new VHPlayerListener() {
            @Override
            public void onStateChanged(Constants.State state) {
                // BUFFER and IDLE show the loading indicator, and START and STOP hide it.
                switch (state) {
                    case START:
                        baseShowToast("直播开始");
                        tvAPro.setText("语音直播中…");
                        tvALan.setText("语音直播中…");
                        // 通知服务端直播开始
                        ActivityNetworkRequest.liveStart(webinarId, "", "2", new CallBack() {
                            @Override
                            public void onError(int code, String msg) {
                                baseShowToast(msg);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onSuccess(Object data) {

                            }
                        });
                        hideLoadProgress();
                        break;
                    case BUFFER:
                        showLoadProgress();
                        break;
                    case STOP:
                        hideLoadProgress();
                        break;
                    case IDLE:
                        showLoadProgress();
                        break;
                }
            }

            @Override
            public void onError(int category, int code, String msg) {
                hideLoadProgress();
                baseShowToast(msg);
            }

            @Override
            public void onEvent(int category, String msg) {
            }

        });


        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // With a connected Bluetooth headset profile or a wired headset, audio is routed through
        // SCO. Otherwise any running SCO link is turned off.
        if ((bluetoothAdapter != null && BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) || audioManager.isWiredHeadsetOn()) {
            //通话模式切换为通讯模式
            if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            // A running SCO link is stopped first, so startBluetoothSco begins from the off state.
            if (audioManager.isBluetoothScoOn()) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            audioManager.startBluetoothSco();
            HeadsetUtil.setSco(audioManager);
        } else {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        }
    }

    public void playStop() {
        // Only a stream the pusher reports as resumable is stopped. Otherwise the call does
        // nothing.
        if (pusher != null && pusher.resumeAble()) {
            pusher.stop();
        }
    }

    public void playResume() {
        if (pusher != null && pusher.resumeAble()) {
            pusher.resume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After setFinish(true) the stream is left as is and isStop keeps its value.
        if (finish){
            return;
        }
        // Resumes only a stream that was running before and is not already at START; a failure
        // from resume is logged and closes the loading indicator, so onResume still completes.
        if (pusher != null && pusher.resumeAble() && pusher.getState() != Constants.State.START && isStop) {
            showLoadProgress();
            try {
                pusher.resume();   //恢复直播
            } catch (Exception e) {
                Log.e("dd", "resume failed", e);
                hideLoadProgress();
            }
        }
        // Re-arms the flag so a single setStop(false) affects only one pause/resume pass.
        isStop = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a stream in START is paused, and not when setStop(false) was called since the last
        // onResume.
        if (pusher != null && pusher.getState() == Constants.State.START && isStop) {
            pusher.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != pusher) {
            // The pusher is nulled so later calls that check it for null do nothing. The preview
            // is released but its reference is kept.
            pusher.release();
            pusher = null;
        }
        if(null != captureView){
            captureView.release();
        }

        headsetUtil.releaseHeadsetReceiver();
    }

    @Override
    public void startBroadcast(String url, String streamKey) {
        //开始直播功能提供了开始、恢复两种方式，可通过标识符判断是否执行开始或恢复
        if (pusher.getState() == Constants.State.START) {
            pusher.pause();
        } else if (pusher.resumeAble()) {
            pusher.resume();   //恢复直播
        } else {
            pusher.start(url, streamKey); //开始直播
        }
    }

    @Override
    public void changeCamera() {
        //切换摄像头（大部分终端支持前后摄像头切换）
        if (captureView != null) {
            captureView.switchCamera();
        }
    }

    @Override
    public void showBeauty(boolean open) {
        //摄像头美颜
        if (captureView != null) {
            // open selects a non-zero beauty level and false sets 0. With no preview the call does
            // nothing.
            if (open) {
                captureView.setBeautyLevel(3);
            } else {
                captureView.setBeautyLevel(0);
            }
        }
    }

    public IBroadcastOnlyLister.IBroadcastOnlyPresent getPresent() {
        // Returns the fragment itself, since it implements the presenter interface.
        return this;
    }
}
