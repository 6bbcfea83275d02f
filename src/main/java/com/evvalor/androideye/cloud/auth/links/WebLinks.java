package com.evvalor.androideye.cloud.auth.links;

import android.net.Uri;

import com.evvalor.cloudsdk.TSCServerInfo;

/**
 * The web pages of the cloud service that the app links to, by their link names.
 */
public class WebLinks {
    public static Uri getUri(String linkName) {
        return Uri.parse(TSCServerInfo.buildUrl("links", linkName));
    }
}
