package com.evvalor.androideye.data;

import android.content.Context;

/**
 * A critique's data file, which names the files it was made from (its source videos and audio) by
 * their paths.
 */
public class CritiqueFile {
    private final CritiqueDatabase database;

    public CritiqueFile(Context context, String path) {
        this.database = new CritiqueDatabase(context, path);
    }

    /**
     * Points every reference to the file at currentPath to newPath, after that file was moved.
     */
    public void replacePath(String currentPath, String newPath) {
        database.replaceInfoValue(currentPath, newPath);
    }
}
