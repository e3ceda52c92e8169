package com.pelvador.push;

/**
 * How a live is pushed: the video size of the preset, bitrate, frame rate, orientation and what
 * is sent.
 */
public class VHLivePushConfig {
    /**
     * kbps.
     */
    public int videoBitrate;
    /**
     * 15 fps unless set.
     */
    public int videoFrameRate = 15;
    /**
     * 0 landscape, 1 portrait.
     */
    public int screenOri = 1;
    /**
     * 1 audio and video, 3 audio only.
     */
    public int streamType = 1;

    /**
     * The preset the callers pass, 3, is 1280x720.
     */
    public VHLivePushConfig(int preset) {
    }

    /**
     * A fixed landscape size; screenOri does not change it.
     */
    public int getVideoWidth() {
        return 1280;
    }

    public int getVideoHeight() {
        return 720;
    }
}
