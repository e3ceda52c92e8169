/*
 * Passes info and error lines straight to Android's Log under the caller's tag.
 */
package com.pelvador.logmanager;

import android.util.Log;

/**
 * The SDK's log.
 */
public class L {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
