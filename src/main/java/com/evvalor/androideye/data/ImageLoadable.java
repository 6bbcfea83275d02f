package com.evvalor.androideye.data;

import android.widget.ImageView;

/**
 * Loads an image into a provided ImageView
 */
public interface ImageLoadable {
    /**
     * Loads this object's image into the view the caller supplies.
     */
    void loadInto(ImageView imageView);
}
