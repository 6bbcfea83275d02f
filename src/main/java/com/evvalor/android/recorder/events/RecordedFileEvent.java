package com.evvalor.android.recorder.events;

import android.content.Intent;

import java.io.File;

/**
 * Posted by the recorder when a take is saved: the intent that started the recorder, the file,
 * and whether the take should be shown to the user.
 */
public class RecordedFileEvent {
    public final Intent intent;
    public final File file;
    public final boolean showPreview;

    public RecordedFileEvent(Intent intent, File file, boolean showPreview) {
        this.intent = intent;
        this.file = file;
        this.showPreview = showPreview;
    }
}
