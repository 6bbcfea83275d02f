package com.evvalor.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents that ask another app for media.
 */
public class IntentUtils {
    /**
     * A chooser of apps that pick a video; with allowMultiple the user may pick several.
     */
    public static Intent createPickVideoIntent(String title, boolean allowMultiple) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("video/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        return Intent.createChooser(pick, title);
    }

    /**
     * A camera app's photo capture, written to the given uri.
     */
    public static Intent createPhotoIntent(Context context, Uri output) {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return capture;
    }
}
