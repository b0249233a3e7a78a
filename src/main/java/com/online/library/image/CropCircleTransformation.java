/*
 * Cuts the largest centred square out of the source and paints it as a circle on a new transparent
 * bitmap of that square's size. The returned bitmap is new and the source is left as it was.
 */
package com.online.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Crops an image to the circle in its centre.
 */
public class CropCircleTransformation implements Transformation {

    public CropCircleTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The shorter side sets the size, so the circle fills the output square.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Shifts the source so its centre square lines up with the output; for a 200x100 source,
        // size is 100 and the shift is -50 on x and 0 on y.
        centre.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Float division keeps the half pixel for odd sizes: 101 gives 50.5.
        float radius = size / 2f;
        // Only the circle is painted, so pixels outside it keep the new bitmap's transparent
        // start.
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        return circle;
    }
}
