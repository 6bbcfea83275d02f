package com.evvalor.androideye.data;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.c_2;

/**
 * Builds an image load request.
 */
public class ImageLoadBuilder<ModelType> {

    /**
     * Every setter changes this shared request and returns this builder, so calls can be chained.
     */
    protected final c_2<ModelType> requestBuilder;

    public ImageLoadBuilder(c_2<ModelType> requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /**
     * Sets the listener on the underlying request.
     */
    public ImageLoadBuilder<ModelType> setListener(com.bumptech.glide.request.e<? super ModelType, com.bumptech.glide.load.resource.a.b> listener) {
        requestBuilder.a(listener);
        return this;
    }

    /**
     * Sets a placeholder drawable on the underlying request.
     */
    public ImageLoadBuilder<ModelType> setPlaceholder(Drawable drawable) {
        requestBuilder.b(drawable);
        return this;
    }

    /**
     * Loads into the provided image view.
     */
    public com.bumptech.glide.request.b.j<com.bumptech.glide.load.resource.a.b> into(ImageView imageView) {
        // Ends the chain; the returned object comes straight from the underlying request.
        return requestBuilder.a(imageView);
    }
}
