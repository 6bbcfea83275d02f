package com.evvalor.androideye.data;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;

/**
 * Builds an image load request.
 */
public class ImageLoadBuilder<ModelType> {

    /**
     * Every setter changes this shared request and returns this builder, so calls can be chained.
     */
    protected final DrawableRequestBuilder<ModelType> requestBuilder;

    public ImageLoadBuilder(DrawableRequestBuilder<ModelType> requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /**
     * Sets the listener on the underlying request.
     */
    public ImageLoadBuilder<ModelType> setListener(com.bumptech.glide.request.RequestListener<? super ModelType, com.bumptech.glide.load.resource.drawable.GlideDrawable> listener) {
        requestBuilder.listener(listener);
        return this;
    }

    /**
     * Sets a placeholder drawable on the underlying request.
     */
    public ImageLoadBuilder<ModelType> setPlaceholder(Drawable drawable) {
        requestBuilder.placeholder(drawable);
        return this;
    }

    /**
     * Loads into the provided image view.
     */
    public com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> into(ImageView imageView) {
        // Ends the chain; the returned object comes straight from the underlying request.
        return requestBuilder.into(imageView);
    }
}
