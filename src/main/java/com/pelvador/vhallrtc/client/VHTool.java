/*
 * Device strings from android.os.Build: a release of "9" gives "Android 9", and the manufacturer
 * and model are joined with a space.
 */
package com.pelvador.vhallrtc.client;

import android.os.Build;

public class VHTool {
    public static String getSystemVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
