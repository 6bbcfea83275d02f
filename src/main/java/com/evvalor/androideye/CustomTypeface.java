package com.evvalor.androideye;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The fonts that the app ships in its assets, each loaded once.
 */
public enum CustomTypeface {
    ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf"),
    /** The bold, condensed display face of the store's text placeholders. */
    LIBERATOR("fonts/DejaVuSansCondensed-Bold.ttf");

    private final String assetPath;
    private Typeface typeface;

    CustomTypeface(String assetPath) {
        this.assetPath = assetPath;
    }

    public synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        }
        return typeface;
    }
}
