package com.pelvador.push;

/**
 * How a live is pushed: the video size of the preset, bitrate, frame rate, orientation and what
 * is sent.
 */
public class VHLivePushConfig {
    public static final int PUSH_MODE_SD = 1;
    public static final int PUSH_MODE_HD = 2;
    public static final int PUSH_MODE_XHD = 3;
    /**
     * kbps.
     */
    public int videoBitrate;
    public int videoFrameRate = 15;
    public int encodeType = 0;
    /**
     * 0 landscape, 1 portrait.
     */
    public int screenOri = 1;
    /**
     * 1 audio and video, 3 audio only.
     */
    public int streamType = 1;
    private final int videoWidth;
    private final int videoHeight;

    public VHLivePushConfig(int preset) {
        switch (preset) {
            case PUSH_MODE_SD:
                videoWidth = 640;
                videoHeight = 360;
                videoBitrate = 400;
                break;
            case PUSH_MODE_HD:
                videoWidth = 960;
                videoHeight = 540;
                videoBitrate = 800;
                break;
            default:
                videoWidth = 1280;
                videoHeight = 720;
                videoBitrate = 1200;
                break;
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
