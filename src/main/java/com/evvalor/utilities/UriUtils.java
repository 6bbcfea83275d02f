/*
 * Builds strings from parts of a parsed Uri: one rejoins path, query and fragment, the other takes
 * a file name from the last path segment.
 */
package com.evvalor.utilities;

import android.net.Uri;

public class UriUtils {

    /**
     * Given a URI, compile its path, query, and fragment.
     * Return the result as a String, excluding the scheme: and authority portions.
     */
    public static String uriToString(final Uri uri) {
        final StringBuilder builder = new StringBuilder();
        if (!StringUtils.isBlank(uri.getPath())) {
            builder.append(uri.getPath());
        }
        if (!StringUtils.isBlank(uri.getQuery())) {
            builder.append('?');
            builder.append(uri.getQuery());
        }
        if (!StringUtils.isBlank(uri.getFragment())) {
            builder.append('#');
            builder.append(uri.getFragment());
        }
        return builder.toString();
    }

    public static String fileNameWithoutExtension(final String path) {
        String fileNameWithoutExtension = "";
        if (!StringUtils.isBlank(path)) {
            final Uri uri = Uri.parse(path);
            final String pathSegment = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "";
            fileNameWithoutExtension = pathSegment;
            // Cuts at the first dot, so clip.final.mp4 gives clip, and a name with no dot is kept
            // whole.
            final int sepIndex = (pathSegment.indexOf('.'));
            if (sepIndex >= 0) {
                fileNameWithoutExtension = pathSegment.substring(0, sepIndex);
            }
        }
        return fileNameWithoutExtension;
    }
}
