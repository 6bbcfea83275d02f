package com.evvalor.androideye.data;

import android.content.Context;
import android.database.Cursor;

/**
 * A recorded or imported video (Type 1). Its path is the video file itself.
 */
public class Footage extends Recording {

    public Footage(Cursor c) {
        super(c);
    }

    @Override
    public String getCategory() {
        return "Footage";
    }

    @Override
    public String getFilePath() {
        return path;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean moveToFolder(Context context, String storage) {
        return RecordingStore.moveFootage(context, this, storage);
    }
}
