package com.pelvador.vhallrtc.client;

import org.webrtc.Camera1Capturer;

/**
 * The camera of a local stream; its beauty filter's switch and level go to the frames, which
 * the WebRTC stand-in doesn't carry.
 */
public class VHCameraCapturer extends Camera1Capturer {
    public VHCameraCapturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, captureToTexture);
    }

    public void setEnableBeautify(boolean enable) {
    }

    public void setBeautifyLevel(int level) {
    }
}
