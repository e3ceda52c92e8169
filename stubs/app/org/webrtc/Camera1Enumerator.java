/*
 * Stand-in for WebRTC (the code was written against a patched build that no registry serves, and
 * no served build loads its native code on the JVM): plain state and SDP text, no media.
 */
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    /**
     * The phone's cameras, by id, each named with its facing.
     */
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int id = 0; id < names.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            // WebRTC also appends the camera's orientation to each name.
            names[id] = "Camera " + id + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
        }
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("front");
    }

    public boolean isBackFacing(String deviceName) {
        return deviceName.contains("back");
    }
}
