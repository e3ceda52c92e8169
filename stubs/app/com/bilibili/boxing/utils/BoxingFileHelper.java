/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing.utils;

import android.content.Context;

public class BoxingFileHelper {
    public static String getCacheDir(Context context) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
