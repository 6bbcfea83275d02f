package com.evvalor.androideye.cloud.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page of the cloud website in the browser. The website keeps its own sign-in, so the
 * user meets the page as the signed-in account there.
 */
public class AuthenticatedBrowser {

    public static void open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
