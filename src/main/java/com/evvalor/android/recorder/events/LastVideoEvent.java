package com.evvalor.android.recorder.events;

import android.content.Intent;
import android.net.Uri;

/**
 * Posted by the recorder when the user asks to see the last take: the intent that started the
 * recorder and the take's Uri.
 */
public class LastVideoEvent {
    public final Intent intent;
    public final Uri uri;

    public LastVideoEvent(Intent intent, Uri uri) {
        this.intent = intent;
        this.uri = uri;
    }
}
