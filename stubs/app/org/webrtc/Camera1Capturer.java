/*
 * Stand-in for WebRTC (the code was written against a patched build that no registry serves, and
 * no served build loads its native code on the JVM): plain state and SDP text, no media.
 */
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

/**
 * Holds which of the phone's cameras is on.
 */
public class Camera1Capturer implements CameraVideoCapturer {
    private String cameraName;

    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.cameraName = cameraName;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver observer) {
    }

    /**
     * Opens no camera and sends no frames, unlike WebRTC.
     */
    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }

    /**
     * Goes on to the phone's next camera.
     */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        cameraName = names[(Arrays.asList(names).indexOf(cameraName) + 1) % names.length];
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }
}
