/*
 * Stand-in for the boxing image picker (not served).
 */
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public class Boxing {
    public static Boxing of(BoxingConfig config) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Boxing withIntent(Context context, Class<?> cls) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void start(Activity activity, int requestCode) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static ArrayList<BaseMedia> getResult(Intent data) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
