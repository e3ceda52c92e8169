package com.pelvador.vhallrtc.client;

import org.webrtc.Camera1Capturer;

/**
 * The camera of a local stream, with the beauty filter's switch and level.
 */
public class VHCameraCapturer extends Camera1Capturer {
    private boolean enableBeautify;
    private int beautifyLevel;

    public VHCameraCapturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, captureToTexture);
    }

    public void setEnableBeautify(boolean enable) {
        enableBeautify = enable;
    }

    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    public void setBeautifyLevel(int level) {
        beautifyLevel = level;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }
}
