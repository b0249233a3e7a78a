package com.online.library.image;

import android.graphics.Bitmap;

/**
 * Changes a loaded image before it is shown.
 */
public interface Transformation {

    Bitmap transform(Bitmap source);
}
