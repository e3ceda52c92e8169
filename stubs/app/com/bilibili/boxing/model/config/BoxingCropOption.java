/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing.model.config;

import android.net.Uri;

public class BoxingCropOption {
    public BoxingCropOption(Uri destination) {
    }

    public BoxingCropOption aspectRatio(float x, float y) {
        return this;
    }
}
