/*
 * Wraps a fixed name and URI as a local media source: the same URI serves as both video and
 * thumbnail, and the name is the title.
 */
package com.evvalor.androideye.critique.source;

import android.net.Uri;

public class UriSource implements MediaSource {

    private final String name;
    private final Uri uri;

    public UriSource(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    @Override
    public Uri getVideoUri() {
        return uri;
    }

    @Override
    public Uri getThumbnailUri() {
        return uri;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public boolean isLocal() {
        return true;
    }
}
