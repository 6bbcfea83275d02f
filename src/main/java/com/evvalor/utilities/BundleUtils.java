package com.evvalor.utilities;

import android.os.Bundle;

/**
 * Builds and reads {@link Bundle Bundles} for fragment arguments and intent extras.
 */
public class BundleUtils {

    /** A bundle holding one int. */
    public static Bundle bundleOf(final String key, final int value) {
        final Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    /**
     * The string under key, or defaultValue when the bundle is null or holds no such string.
     */
    public static String getString(final Bundle bundle, final String key, final String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getString(key, defaultValue);
    }

    /**
     * Chains puts into one bundle: {@code new ArgsBuilder().put("a", 1).build()}.
     */
    public static class ArgsBuilder {
        private final Bundle bundle = new Bundle();

        public ArgsBuilder put(final String key, final int value) {
            bundle.putInt(key, value);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }
}
