package com.evvalor.android.androidmedia;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands new media files to the system's media scanner so other apps can find them.
 */
public class MediaScannerUtils {

    /**
     * Scans the file behind a file Uri; the scan runs in the background.
     */
    public static void scanFile(Context context, Uri fileUri, String mimeType) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{fileUri.getPath()},
                new String[]{mimeType},
                null);
    }

    private MediaScannerUtils() {
    }
}
