/*
 * Stand-in for WebRTC (the code was written against a patched build that no registry serves, and
 * no served build loads its native code on the JVM): plain state and SDP text, no media.
 */
package org.webrtc;

public class Camera1Enumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    /**
     * The front and the back camera of a phone.
     */
    public String[] getDeviceNames() {
        return new String[]{"Camera 1, Facing front", "Camera 0, Facing back"};
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("front");
    }

    public boolean isBackFacing(String deviceName) {
        return deviceName.contains("back");
    }
}
