package com.pelvador.vhallrtc.client;

import android.content.Context;
import android.media.projection.MediaProjection;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

/**
 * Captures the screen through a media projection for a screen-share stream.
 */
public class ScreenRecorder implements VideoCapturer {
    private final int resultCode;
    private MediaProjection mediaProjection;
    private boolean capturing;

    public ScreenRecorder(int resultCode, MediaProjection mediaProjection) {
        this.resultCode = resultCode;
        this.mediaProjection = mediaProjection;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver observer) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
