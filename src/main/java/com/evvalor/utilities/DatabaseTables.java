package com.evvalor.utilities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table-level helpers for moving data between two SQLite databases.
 */
public class DatabaseTables {

    /**
     * True when the database has a table of that name.
     */
    public static boolean hasTable(SQLiteDatabase db, String table) {
        return DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { table }) > 0;
    }

    /**
     * Copies every row of a table into the table of the same name in another database, all in one
     * transaction of the target. Rows whose key already exists there are replaced. Returns false,
     * copying nothing, when the source lacks the table or a row cannot be written.
     */
    public static boolean copyTable(SQLiteDatabase from, SQLiteDatabase to, String table) {
        if (!hasTable(from, table)) {
            return false;
        }
        final Cursor rows = from.query(table, null, null, null, null, null, null);
        to.beginTransaction();
        try {
            while (rows.moveToNext()) {
                final ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(rows, values);
                if (to.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    return false;
                }
            }
            to.setTransactionSuccessful();
            return true;
        } finally {
            to.endTransaction();
            Checks.closeQuietly(rows);
        }
    }
}
