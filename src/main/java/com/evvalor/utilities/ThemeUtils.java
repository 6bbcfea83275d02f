package com.evvalor.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Utilities for resolving {@link Resources.Theme} resources.
 */
public class ThemeUtils {

    /**
     * Resolve the Context's {@link Resources.Theme} for the passed {@code attrId}.
     *
     * @param context A {@link Context} to resolve the {@code attrId} against.
     * @param attrId  The attribute id to resolve against the {@code context}'s {@link Resources.Theme}.
     * @return The data of the resolved attribute.
     */
    public static int getThemeInt(final Context context, final int attrId) {
        // If the attribute does not resolve, typedValue keeps its initial data, which is returned
        // unchanged.
        final TypedValue typedValue = new TypedValue();
        final Resources.Theme theme = context.getTheme();
        // Passing true follows references, so data holds the final value rather than the id of
        // another resource.
        theme.resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    /**
     * Resolve the Context's {@link Resources.Theme} for the passed {@code attrId}.
     *
     * @param context A {@link Context} to resolve the {@code attrId} against.
     * @param attrId  The attribute id to resolve against the {@code context}'s {@link Resources.Theme}.
     * @return The Drawable referenced by the resolved attribute.
     */
    public static Drawable getThemeDrawable(final Context context, final int attrId) {
        final TypedValue typedValue = new TypedValue();
        final Resources.Theme theme = context.getTheme();
        // Passing false keeps data as the resource id the attribute points at, which getDrawable
        // then loads.
        theme.resolveAttribute(attrId, typedValue, false);
        return context.getResources().getDrawable(typedValue.data);
    }

    /**
     * Get a quantity string formatted with the given quantity.
     *
     * @param context  A {@link Context} to load the string from.
     * @param pluralsId The plurals resource id.
     * @param quantity The quantity to pass to the string.
     * @return The quantity string for {@code quantity}.
     */
    public static String getPluralString(final Context context, final int pluralsId, final int quantity) {
        // The quantity is passed twice: once to pick the plural form and once as the format
        // argument, e.g. for a %d.
        final String plural = context.getResources().getQuantityString(pluralsId, quantity, quantity);

        return plural;
    }

}
