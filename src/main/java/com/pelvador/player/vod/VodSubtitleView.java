package com.pelvador.player.vod;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The subtitle line over a video on demand.
 */
public class VodSubtitleView extends TextView {
    public VodSubtitleView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        // A black shadow, radius 2 offset 1,1, keeps the white text readable on light frames.
        setShadowLayer(2, 1, 1, Color.BLACK);
    }
}
