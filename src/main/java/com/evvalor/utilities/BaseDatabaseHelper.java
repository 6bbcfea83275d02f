package com.evvalor.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper whose connections enforce the schema's foreign keys, so the ON DELETE
 * CASCADE clauses of its tables take effect: deleting a row also deletes the rows that reference
 * it.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * @param name the database file name, or null for an in-memory database
     */
    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
    }
}
