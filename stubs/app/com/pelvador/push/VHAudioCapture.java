/*
 * Stand-in for the microphone capture of a push (a device, not rebuilt): it is on or off.
 */
package com.pelvador.push;

public class VHAudioCapture {
    private boolean capturing;

    public void start() {
        capturing = true;
    }

    public void stop() {
        capturing = false;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
