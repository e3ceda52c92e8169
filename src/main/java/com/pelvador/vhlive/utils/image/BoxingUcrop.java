/*
 * Connects Boxing's crop step to UCrop. onStartCrop launches UCrop using the crop option's maximum
 * size, aspect ratio and destination, and onCropFinish reads the cropped image's URI back out of
 * the result Intent.
 */
package com.pelvador.vhlive.utils.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.yalantis.ucrop.UCrop;

public class BoxingUcrop implements IBoxingCrop {


    @Override
    public void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption option, @NonNull String srcPath, int requestCode) {
        final Uri src = new Uri.Builder().scheme("file").appendPath(srcPath).build();

        UCrop.Options ucropOption = new UCrop.Options();
        // Output is always PNG, matching the .png file names that BoxingConfigHelper builds for
        // the destination.
        ucropOption.setCompressionFormat(Bitmap.CompressFormat.PNG);
        ucropOption.withMaxResultSize(option.getMaxWidth(), option.getMaxHeight());
        ucropOption.withAspectRatio(option.getAspectRatioX(), option.getAspectRatioY());
        UCrop.of(src, option.getDestination())
                .withOptions(ucropOption)
                .start(context, fragment, requestCode);
    }

    @Override
    public Uri onCropFinish(int resultCode, Intent result) {


        // A missing Intent and an Intent carrying a UCrop error both yield null, so callers need
        // only one null check; resultCode is not consulted.
        if (result == null) {
            return null;
        } else {
            final Throwable error = UCrop.getError(result);
            if (error != null) {
                return null;
            } else {
                return UCrop.getOutput(result);
            }
        }
    }

}
