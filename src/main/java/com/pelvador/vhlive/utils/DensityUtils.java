/*
 * Takes its values from the system-wide Resources, so they follow the display's metrics rather
 * than any one context's configuration.
 */
package com.pelvador.vhlive.utils;

import android.content.res.Resources;

/**
 * Screen sizes for code that holds no Context.
 */
public class DensityUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5, so
        // 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
