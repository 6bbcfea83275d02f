package com.evvalor.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class FontUtils {

    /**
     * Cache of loaded typefaces by font path
     */
    private static final LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(5);

    /**
     * Sets the font associated with the given font path on the given {@link CharSequence} and returns the
     * {@link CharSequence}.
     */
    public static CharSequence applyFont(final Context context, final CharSequence text, final String font) {
        // Null or empty text is returned as is, without loading the font.
        if (!TextUtils.isEmpty(text)) {
            return StringUtils.applySpan(text, new TypefaceSpan(loadTypefaceFromContext(context, font)));
        }
        return text;
    }

    /**
     * Loads a typeface for the given path, caching it for future reuse.
     *
     * @param assets   asset manager for retrieving fonts
     * @param fontPath path of the font to load
     * @return typeface for the given path
     */
    public static Typeface loadTypeface(final AssetManager assets, final String fontPath) {
        // The cache holds five typefaces; an evicted one is loaded again on its next request. Get
        // and put are separate steps, so concurrent first calls may each load the font.
        Typeface typeface = typefaceCache.get(fontPath);

        if (typeface == null) {
            // This throws a RuntimeException if the asset cannot be found.
            typeface = Typeface.createFromAsset(assets, fontPath);
            typefaceCache.put(fontPath, typeface);
        }

        return typeface;
    }

    /**
     * Loads a typeface for the given path, caching it for future reuse, using the assets for the given {@link
     * Context}.
     *
     * @param context  context
     * @param fontPath path of the font to load
     * @return typeface for the given path
     * @see #loadTypeface(android.content.res.AssetManager, String)
     */
    public static Typeface loadTypefaceFromContext(final Context context, final String fontPath) {
        return loadTypeface(context.getAssets(), fontPath);
    }

    /**
     * The span changes glyph widths, so it must affect metrics as well as drawing.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public TypefaceSpan(final Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(final TextPaint textPaint) {
            textPaint.setTypeface(this.typeface);
            // Measure and draw set the same typeface and flags, so the measured width matches what
            // is drawn.
            textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(final TextPaint textPaint) {
            textPaint.setTypeface(this.typeface);
            textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
