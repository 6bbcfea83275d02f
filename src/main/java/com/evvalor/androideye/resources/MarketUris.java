package com.evvalor.androideye.resources;

import android.content.Context;
import android.net.Uri;

/**
 * A class used to generate Android Market URIs
 */
public class MarketUris {
    public static Uri marketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    public static Uri appMarketUri(Context context) {
        // Uses the running app's own package name, so the URI points at this app's store page.
        return marketUri(context.getApplicationContext().getApplicationInfo().packageName);
    }
}
