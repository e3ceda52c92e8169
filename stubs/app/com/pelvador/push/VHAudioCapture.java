/*
 * Stand-in for the microphone capture of a push (a device, not rebuilt): it is on or off.
 */
package com.pelvador.push;

public class VHAudioCapture {
    public void start() {
    }

    public void stop() {
    }
}
