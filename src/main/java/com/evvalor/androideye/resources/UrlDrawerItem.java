/*
 * A list entry that records the selection and then opens a fixed URI with an ACTION_VIEW intent.
 */
package com.evvalor.androideye.resources;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class UrlDrawerItem extends DrawerItem {

    private final Uri linkUri;

    public UrlDrawerItem(String text, int glyphResId, String description, Uri uri) {
        super(text, glyphResId, description);
        this.linkUri = uri;
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Starts the intent from the clicked view's context; startActivity throws
        // ActivityNotFoundException if no installed app can handle the URI.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, linkUri));
    }
}
