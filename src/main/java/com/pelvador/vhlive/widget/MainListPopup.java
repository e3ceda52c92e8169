package com.pelvador.vhlive.widget;

import android.content.Context;
import android.view.View;

/**
 * The menu under the list's header.
 */
public class MainListPopup {
    public MainListPopup(Context context) {
    }

    public boolean isShowing() {
        return false;
    }

    public void show(View anchor, int xOff, int yOff) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
