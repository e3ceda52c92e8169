/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing.model.config;

public class BoxingConfig {
    public enum Mode {
        SINGLE_IMG
    }

    /**
     * Every option is dropped in this stub, while the library's config keeps the mode, crop,
     * camera and GIF settings for its picker.
     */
    public BoxingConfig(Mode mode) {
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        return this;
    }

    public BoxingConfig needCamera(int cameraRes) {
        return this;
    }

    public BoxingConfig needGif() {
        return this;
    }
}
