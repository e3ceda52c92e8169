package com.pelvador.vhlive.widget.emoji;

import android.content.Context;
import android.text.SpannableString;

/**
 * Chat text as it is drawn; the app has no emoji images, so the text stays as typed.
 */
public class EmojiUtils {
    public static CharSequence getEmojiText(Context context, String text) {
        // Null text becomes an empty string, so nothing is shown.
        return new SpannableString(text == null ? "" : text);
    }
}
