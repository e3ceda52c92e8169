/*
 * Wraps Android Log so that every method does nothing unless the static isDebug flag is true. The
 * one-argument forms use a fixed tag and the two-argument forms use the caller's tag.
 */
package com.pelvador.vhallrtc.common;

import android.util.Log;

public class LogManager
{
    /**
     * Off by default, so no output appears until a caller sets it; it is a plain static field read
     * without synchronization.
     */
    public static boolean isDebug = false;
    private static final String TAG = "vhallrtc sdk";
    public static void i(String msg) {
        if(isDebug)
            Log.i(TAG, msg);
    }
    public static void d(String msg) {
        if(isDebug)
            Log.d(TAG, msg);
    }
    public static void e(String msg) {
        if(isDebug)
            Log.e(TAG, msg);
    }
    public static void v(String msg) {
        if(isDebug)
            Log.v(TAG, msg);
    }
    public static void w(String msg) {
        if(isDebug)
            Log.w(TAG, msg);
    }

    /**
     * The TAG parameter shadows the class constant.
     */
    public static void i(String TAG, String msg) {
        if(isDebug)
            Log.i(TAG, msg);
    }
    public static void d(String TAG, String msg) {
        if(isDebug)
            Log.d(TAG, msg);
    }
    public static void e(String TAG, String msg) {
        if(isDebug)
            Log.e(TAG, msg);
    }
    public static void v(String TAG, String msg) {
        if(isDebug)
            Log.v(TAG, msg);
    }
    public static void w(String TAG, String msg) {
        if(isDebug)
            Log.w(TAG, msg);
    }
}
