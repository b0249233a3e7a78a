/*
 * Carries the settings of one image load; a Builder collects them and ImageLoaderUtil in the same
 * package reads the fields directly. The fields are final, so a built loader does not change.
 * Builder values left unset stay null or 0, and 0 for placeHolder or error means no resource.
 */
package com.online.library.image;

import android.widget.ImageView;

/**
 * One image to load: from url into imageView, showing placeHolder meanwhile and error when it
 * cannot load (0: none), changed by transformation when one is given.
 */
public class ImageLoader {
    /**
     * url and imageView must be set, since the load opens url and draws into imageView with no
     * null checks.
     */
    final String url;
    final int placeHolder;
    final int error;
    final Transformation transformation;
    final ImageView imageView;

    private ImageLoader(Builder builder) {
        url = builder.url;
        placeHolder = builder.placeHolder;
        error = builder.error;
        transformation = builder.transformation;
        imageView = builder.imageView;
    }

    /**
     * Each setter returns the builder for chaining. build may be called more than once, and each
     * call makes a new loader from the current values.
     */
    public static class Builder {
        private String url;
        private int placeHolder;
        private int error;
        private Transformation transformation;
        private ImageView imageView;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder error(int error) {
            this.error = error;
            return this;
        }

        public Builder transform(Transformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public Builder imageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
