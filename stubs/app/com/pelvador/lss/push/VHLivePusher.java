/*
 * Stand-in for the live pusher (the encoder and the RTMP client of the stream server, not
 * rebuilt): it moves through the states a real pusher reports, drives the camera and microphone
 * captures, and sends nothing.
 */
package com.pelvador.lss.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.push.VHAudioCapture;
import com.pelvador.push.VHLivePushConfig;
import com.pelvador.push.VHVideoCaptureView;

public class VHLivePusher {
    private final VHVideoCaptureView videoCapture;
    private final VHAudioCapture audioCapture;
    private final VHLivePushConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VHPlayerListener listener;
    private Constants.State state = Constants.State.NONE;
    private String url;

    public VHLivePusher(VHVideoCaptureView videoCapture, VHAudioCapture audioCapture, VHLivePushConfig config) {
        this.videoCapture = videoCapture;
        this.audioCapture = audioCapture;
        this.config = config;
        if (videoCapture != null) {
            videoCapture.init(config);
        }
    }

    public void setListener(VHPlayerListener listener) {
        this.listener = listener;
    }

    public Constants.State getState() {
        return state;
    }

    private void report(final Constants.State newState) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStateChanged(newState);
                }
            }
        });
    }

    public void start(String url, String streamName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(streamName)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(Constants.ErrorCode.ERROR_PARAM, 0, "推流地址错误");
                    }
                }
            });
            return;
        }
        this.url = url;
        report(Constants.State.IDLE);
        push();
    }

    private void push() {
        report(Constants.State.BUFFER);
        audioCapture.start();
        if (videoCapture != null && config.streamType != 3) {
            videoCapture.startCapture();
        }
        report(Constants.State.START);
    }

    private void halt(Constants.State newState) {
        audioCapture.stop();
        if (videoCapture != null && config.streamType != 3) {
            videoCapture.stopCapture();
        }
        report(newState);
    }

    public void pause() {
        if (state == Constants.State.START) {
            halt(Constants.State.PAUSE);
        }
    }

    /**
     * A push that was started and not released; the callers resume it when it isn't at START.
     */
    public boolean resumeAble() {
        return url != null;
    }

    public void resume() {
        if (resumeAble() && state != Constants.State.START) {
            push();
        }
    }

    public void stop() {
        if (state == Constants.State.START || state == Constants.State.PAUSE) {
            halt(Constants.State.STOP);
        }
    }

    public void release() {
        stop();
        url = null;
        state = Constants.State.END;
    }
}
