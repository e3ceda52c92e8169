/*
 * Builds the Boxing picker configuration for profile images, and holds a standalone main that
 * rewrites constants inside the library's ImageTask through reflection. getPersonConfig pairs a
 * single-image picker with a 16:9 crop that writes a timestamp-named PNG under the given
 * directory.
 */
package com.pelvador.vhlive.utils.image;

import android.net.Uri;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.task.impl.ImageTask;
import com.pelvador.vhlive.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

public class BoxingConfigHelper {
    private static final String IMAGE_GIF = "image/pum";

    /**
     * Turns on the camera entry and GIF items in the picker; the crop result goes to the URI built
     * by getDestUri.
     */
    public static BoxingConfig getPersonConfig(String dir) {
        Uri destUri = getDestUri(dir);
        BoxingConfig singleImgConfig = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
                .withCropOption(new BoxingCropOption(destUri).aspectRatio(16, 9));
        singleImgConfig.needCamera(R.drawable.svg_ic_camera);
        singleImgConfig.needGif();
        return singleImgConfig;
    }

    /**
     * File URI of dir plus a file named after the current millisecond count, e.g. 123.png; two
     * calls within the same millisecond produce the same name.
     */
    private static Uri getDestUri(String dir) {
        return new Uri.Builder().scheme("file").appendPath(dir)
                .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis())).build();
    }

    public static void main(String[] args) {
        try {
            //实例化这个类
            Object o = ImageTask.class.newInstance();

            //获取类的变量
            Field field = ImageTask.class.getDeclaredField("IMAGE_GIF");
            field.setAccessible(true);
            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            // Clearing the FINAL bit in the Field's modifiers lets the following set replace the
            // value of the declared final field.
            modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

            field.set(o, IMAGE_GIF);

            System.out.println(field);
            Field mimeTypeField = ImageTask.class.getDeclaredField("SELECTION_ARGS_IMAGE_MIME_TYPE");
            mimeTypeField.setAccessible(true);
            String[] str = (String[]) mimeTypeField.get(null);
            // Index 3 of the selection-argument array is overwritten in place, which changes what
            // ImageTask reads without assigning the final field itself.
            str[3] = IMAGE_GIF;
            System.out.println(field.get(o));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(ImageTask.class);

    }

}
