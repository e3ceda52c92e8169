/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing.model.config;

public class BoxingConfig {
    public enum Mode {
        SINGLE_IMG
    }

    private final Mode mode;
    private BoxingCropOption cropOption;
    private int cameraRes;
    private boolean gif;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        this.cropOption = cropOption;
        return this;
    }

    public BoxingConfig needCamera(int cameraRes) {
        this.cameraRes = cameraRes;
        return this;
    }

    public BoxingConfig needGif() {
        gif = true;
        return this;
    }
}
