package com.evvalor.androideye.binding;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Puts an image source of a locker (a drawable id or a URL, see Locker.getLogoSource) in a view.
 */
final class BindingImages {
    private BindingImages() {
    }

    static void show(ImageView view, Object source) {
        if (source instanceof Integer) {
            view.setImageResource((Integer) source);
        } else {
            Glide.with(view.getContext()).load(String.valueOf(source)).into(view);
        }
    }
}
