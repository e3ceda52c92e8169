package com.pelvador.vhlive.utils.image;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.Glide;

public class BoxingGlideLoader implements IBoxingMediaLoader {

    @Override
    public void displayThumbnail(@NonNull ImageView img, @NonNull String absPath, int width, int height) {
        final String url = "file://" + absPath;
        try {
            // The requested width and height are not passed to Glide, and an
            // IllegalArgumentException from Glide is swallowed, so the view just stays unchanged.
            Glide.with(img.getContext()).load(url).into(img);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void displayRaw(@NonNull ImageView img, @NonNull String absPath, int width, int height, IBoxingCallback callback) {
        final String url = "file://" + absPath;
    }
}
