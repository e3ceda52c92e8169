/*
 * Stand-in for the boxing image picker (not served): the folder it keeps its files in.
 */
package com.bilibili.boxing.utils;

import android.content.Context;

import java.io.File;

public class BoxingFileHelper {
    /**
     * The picker's cache folder, made if needed; "" when it can't be had.
     */
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "boxing");
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : "";
    }
}
