/*
 * Stand-in for WebRTC (the code was written against a patched build that no registry serves, and
 * no served build loads its native code on the JVM): plain state and SDP text, no media.
 */
package org.webrtc;

import android.content.Context;

/**
 * Holds which camera is on and whether it captures.
 */
public class Camera1Capturer implements CameraVideoCapturer {
    private String cameraName;
    private boolean capturing;

    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.cameraName = cameraName;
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
    }

    public boolean isCapturing() {
        return capturing;
    }

    public String getCameraName() {
        return cameraName;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        boolean front = !cameraName.contains("front");
        cameraName = front ? "Camera 1, Facing front" : "Camera 0, Facing back";
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(front);
        }
    }
}
