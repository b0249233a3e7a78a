/*
 * Runs each load in two steps. On the calling thread it shows the placeholder. Then a shared pool
 * of two threads downloads and decodes the url and applies the transformation, and the result is
 * posted to the main looper to be set on the view. Loads queue while both threads are busy.
 */
package com.online.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread and shows them on it.
 */
public class ImageLoaderUtil {
    private static final ImageLoaderUtil INSTANCE = new ImageLoaderUtil();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ImageLoaderUtil getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, final ImageLoader loader) {
        final ImageView imageView = loader.imageView;
        // This step runs on the caller's thread, so loadImage belongs on the main thread, where
        // views may be touched.
        if (loader.placeHolder != 0) {
            imageView.setImageResource(loader.placeHolder);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap bitmap = null;
            // A bad url or a network error leaves bitmap null, as does data that decodeStream
            // cannot decode.
            try (InputStream in = new URL(loader.url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // shown as the error image below
            }
            // The transformation runs on the pool thread, and only for a bitmap that decoded.
            if (bitmap != null && loader.transformation != null) {
                bitmap = loader.transformation.transform(bitmap);
            }
            final Bitmap image = bitmap;
            // Views are touched only on the main thread; with no image and error 0 the placeholder
            // stays in place.
            main.post(() -> {
                if (image != null) {
                    imageView.setImageBitmap(image);
                } else if (loader.error != 0) {
                    imageView.setImageResource(loader.error);
                }
            });
        });
    }
}
