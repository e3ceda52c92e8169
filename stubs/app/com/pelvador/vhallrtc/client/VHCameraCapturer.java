/*
 * Stand-in for the RTC SDK's camera capturer with its beauty filter (frame processing; the
 * WebRTC stand-in carries no frames): it takes the filter's switch and level and draws nothing.
 */
package com.pelvador.vhallrtc.client;

import org.webrtc.Camera1Capturer;

public class VHCameraCapturer extends Camera1Capturer {
    public VHCameraCapturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, captureToTexture);
    }

    public void setEnableBeautify(boolean enable) {
    }

    public void setBeautifyLevel(int level) {
    }
}
