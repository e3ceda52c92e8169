package com.pelvador.vhlive.utils;

import android.view.View;

/**
 * A click listener that drops a second tap arriving within MIN_CLICK_DELAY_TIME of the first.
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // elapsedRealtime is not moved by changes to the wall clock, so a clock change cannot
        // block or let through a tap.
        long now = android.os.SystemClock.elapsedRealtime();
        // The first tap always passes. A tap 499 ms after the last accepted one is dropped, a tap
        // at 500 ms passes, and a dropped tap does not restart the wait.
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
