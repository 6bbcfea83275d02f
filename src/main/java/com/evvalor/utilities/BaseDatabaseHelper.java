package com.evvalor.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The base of the app's database helpers. Its connections leave SQLite's foreign key checks off,
 * as SQLite has them by default, so the REFERENCES clauses of the tables document their links but
 * deletes do not cascade: each helper removes dependent rows itself where it needs to.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * @param name the database file name, or null for an in-memory database
     */
    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
