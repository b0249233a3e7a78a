package com.elviza.oupeng.ui.detail;

import android.content.Context;
import android.graphics.Bitmap;

import com.online.library.image.Transformation;

/**
 * The locked look of an image: blurred, by scaling it down to an eighth and back up with
 * filtering.
 */
public class ImageTransformation implements Transformation {
    private static final int SCALE = 8;

    public ImageTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / SCALE), Math.max(1, height / SCALE), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
