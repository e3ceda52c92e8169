/*
 * Stand-in for the screen capture of a screen-share stream (the screen is a device, not
 * rebuilt): it captures nothing, and gives the media projection back when disposed.
 */
package com.pelvador.vhallrtc.client;

import android.content.Context;
import android.media.projection.MediaProjection;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

public class ScreenRecorder implements VideoCapturer {
    private MediaProjection mediaProjection;

    public ScreenRecorder(int resultCode, MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver observer) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
