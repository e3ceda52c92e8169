/*
 * Stores the last soft keyboard height for each orientation in the private "keyboard" preferences,
 * under "height" for portrait and "height_land" for landscape. A read returns 600 when nothing is
 * saved. Writes use apply(), so they finish in the background but later reads in the same process
 * already see them.
 */
package com.pelvador.vhlive.widget.emoji;

import android.content.Context;

/**
 * The soft keyboard's last height, portrait and landscape, kept in the preferences.
 */
public class KeyBoardManager {
    private static final String SP_NAME = "keyboard";
    private static final int DEFAULT_HEIGHT = 600;

    private static int get(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, DEFAULT_HEIGHT);
    }

    private static void set(Context context, String key, int height) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, height).apply();
    }

    public static int getKeyboardHeight(Context context) {
        return get(context, "height");
    }

    public static void setKeyboardHeight(Context context, int height) {
        set(context, "height", height);
    }

    public static int getKeyboardHeightLandspace(Context context) {
        return get(context, "height_land");
    }

    public static void setKeyboardHeightLandspace(Context context, int height) {
        set(context, "height_land", height);
    }
}
