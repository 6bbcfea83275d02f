/*
 * Owns the RemoteRecordings and PostUploadActions tables, whose rows are keyed by or point to a
 * Recordings Id. createTables builds the current shape of both on a fresh database. upgrade
 * applies three steps: version 7 turns upload states kept as Meta rows into RemoteRecordings rows,
 * version 11 rebuilds the table through a temporary copy to add ShareStatus, and version 12 adds
 * UploadTimestamp. Rows are inserted from values built by RecordingStore.buildRemoteValues.
 */
package com.evvalor.androideye.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvalor.androideye.data.AlertDatabase;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.RemoteRecording;
import com.evvalor.cloudsdk.storage.upload.UploadItem;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.sql.SQL;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.Timestamp;

/**
 * Contains the schema and SQL statements for creating, querying, and inserting
 * to the RemoteRecordings SQL table.
 */
public class RemoteRecordingsTable {
    /**
     * Table-qualified _id for queries that join RemoteRecordings with other tables that also have
     * an _id.
     */
    public static final String idColumn = SQL.qualify("RemoteRecordings", "_id");

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AlertDatabase.init(db);

        if (oldVersion < 7 && newVersion >= 7) {
            // This step already creates the table with UploadTimestamp. So for an upgrade from 6
            // to 12, the version 11 rebuild drops that column and the version 12 step adds it
            // back.
            createRemoteRecordingsTableWithTimestamp(db);
            migrateUploadStates(db);
        }

        if (oldVersion < 11 && newVersion >= 11) {
            // The temporary table has no ShareStatus or UploadTimestamp column, so only the seven
            // columns named in copyRows survive the rebuild.
            createTempTable("RemoteRecordings_Backup", db);

            copyRows(db, "RemoteRecordings", "RemoteRecordings_Backup");
            db.execSQL("DROP TABLE RemoteRecordings");

            // Recreated without UploadTimestamp so that the version 12 ALTER can add it.
            createRemoteRecordingsTable(db);

            copyRows(db, "RemoteRecordings_Backup", "RemoteRecordings");

            // Fills ShareStatus, which the copy back left at its default of 0.
            setShareStatusFromUploadState(db);

            createPostUploadActionsTable(db);

        }
        if (oldVersion < 12 && newVersion >= 12) {
            db.execSQL("ALTER TABLE RemoteRecordings ADD COLUMN UploadTimestamp Timestamp DATETIME");
            final ContentValues values = new ContentValues();
            // Every existing row gets the time of the upgrade, as a string in Timestamp.toString
            // form (yyyy-mm-dd hh:mm:ss.fffffffff).
            values.put("UploadTimestamp", new Timestamp(System.currentTimeMillis()).toString());
            db.update("RemoteRecordings", values, null, null);
        }
    }

    /**
     * Copies rows between the remote recordings table and its backup when upgrading the schema.
     * @param db Database.
     * @param selectTable Table to copy from.
     * @param insertTable Table to copy into.
     */
    private static void copyRows(SQLiteDatabase db, String selectTable, String insertTable) {
        // Rows with a null _id are skipped. The same column list is used in both directions of the
        // rebuild.
        db.execSQL("INSERT INTO " + insertTable +
                   " ( _id, CloudId, IsBackup, LastUploadState, UploadState, TinyUrl, TechSmithId) " +
                     "SELECT _id, CloudId, IsBackup, LastUploadState, UploadState, TinyUrl, TechSmithId " +
                     "FROM " + selectTable + " " +
                     "WHERE _id NOT NULL");
    }

    /**
     * Sets the value of the share status column for the remote recordings based on an upload state of complete.
     */
    private static void setShareStatusFromUploadState(SQLiteDatabase db) {
        final ContentValues uploadCompleteTrue = new ContentValues();
            uploadCompleteTrue.put("ShareStatus", 2);

        final ContentValues uploadCompleteFalse = new ContentValues();
            uploadCompleteFalse.put("ShareStatus", 0);

        // UploadState 3 maps to ShareStatus 2 and any other value maps to 0. A row whose
        // UploadState is NULL matches neither filter and keeps the default.
        db.update("RemoteRecordings", uploadCompleteTrue, "UploadState=?", new String[]{"3"});
        db.update("RemoteRecordings", uploadCompleteFalse, "UploadState!=?", new String[]{"3"});

    }

    /**
     * Creates all required tables.
     */
    public static void createTables(SQLiteDatabase db) {
        // A fresh database gets the timestamped shape directly, with the same columns an upgraded
        // table has after version 12.
        createRemoteRecordingsTableWithTimestamp(db);
        createPostUploadActionsTable(db);
    }

    private static void createTempTable(String table, SQLiteDatabase db) {
        // A TEMPORARY table lasts only for this connection, so the backup needs no explicit drop
        // afterwards.
        db.execSQL("CREATE TEMPORARY TABLE IF NOT EXISTS " + table + " (" +
                "_id INTEGER REFERENCES Recordings (Id) ON DELETE SET NULL," +
                "CloudId TEXT PRIMARY KEY," +
                "IsBackup INTEGER DEFAULT 0," +
                "LastUploadState TEXT," +
                "UploadState INTEGER DEFAULT 0," +
                "TinyUrl TEXT," +
                "TechSmithId TEXT" +
                ");");
    }

    /**
     * Create remote recordings table.
     * Don't add new columns.  Use {@link #createRemoteRecordingsTableWithTimestamp(SQLiteDatabase)}
     * @param db database instance.
     */
    private static void createRemoteRecordingsTable(SQLiteDatabase db) {
        // UploadState defaults to 2 here but to 0 in the temporary table, and copied rows keep
        // their own values.
        db.execSQL("CREATE TABLE IF NOT EXISTS RemoteRecordings (" +
                "_id INTEGER PRIMARY KEY REFERENCES Recordings (Id) ON DELETE CASCADE," +
                "CloudId TEXT," +
                "IsBackup INTEGER DEFAULT 0," +
                "ShareStatus INTEGER DEFAULT 0," +
                "LastUploadState TEXT," +
                "UploadState INTEGER DEFAULT 2," +
                "TinyUrl TEXT," +
                "TechSmithId TEXT" +
                ");");
    }

    private static void createRemoteRecordingsTableWithTimestamp(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS RemoteRecordings (" +
                "_id INTEGER PRIMARY KEY REFERENCES Recordings (Id) ON DELETE CASCADE," +
                "CloudId TEXT," +
                "IsBackup INTEGER DEFAULT 0," +
                "ShareStatus INTEGER DEFAULT 0," +
                "LastUploadState TEXT," +
                "UploadState INTEGER DEFAULT 2," +
                "TinyUrl TEXT," +
                "TechSmithId TEXT," +
                "UploadTimestamp Timestamp DATETIME" +
                ");");
    }

    /**
     * Describes post-upload actions to perform.
     * @param db Database.
     */
    static void createPostUploadActionsTable(SQLiteDatabase db) {
        // Each action row belongs to one recording and is declared to cascade with it.
        db.execSQL("CREATE TABLE IF NOT EXISTS PostUploadActions (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "RecordingId INTEGER REFERENCES Recordings (Id) ON DELETE CASCADE," +
                "Action TEXT," +
                "Extra TEXT," +
                "UploadType INTEGER" +
                ");");
    }


    /**
     * Insert a record into the remote recordings table.
     * @param db SQLiteDatabase to insert into.
     */
    static void insertRemoteRecording(SQLiteDatabase db, RemoteRecording recordingInfo) {
        final ContentValues contentValues = RecordingStore.buildRemoteValues(recordingInfo);
        // Serialises this insert with any other code that synchronizes on the same database
        // object.
        synchronized (db) {
            db.insert("RemoteRecordings", null, contentValues);
        }
    }

    /**
     * Retrieves local recordings together with their stored upload states.
     * Required to migrate upload state from pre-table remote recordings to the table structure.
     */
    static Cursor queryUploadStates(SQLiteDatabase db) {
        // The inner join leaves out recordings that have no upload_state Meta row. Key needs no
        // prefix because only Meta has that column.
        final String table = "Recordings R INNER JOIN Meta M ON R.Id=M.SourceId";
        return db.query(table,
                new String[]{"R.Id", "R.Name", "M.Value"},
                "Key=?", new String[]{"upload_state"},
                null, null, null, null);
    }

    /**
     * Migrate from pre-table remote recordings to the remote recordings table.
     */
    static void migrateUploadStates(SQLiteDatabase db) {
        Cursor c = queryUploadStates(db);
        while (c.moveToNext()) {
            long localId = c.getLong(c.getColumnIndex("Id"));
            String recordingName = c.getString(c.getColumnIndex("Name"));
            String state = c.getString(c.getColumnIndex("Value"));
            try {
                // If a state fails to deserialize, only this recording is skipped and the loop
                // continues.
                final UploadItem item = UploadItem.deserialize(state);
                final RemoteRecording recordingInfo = RecordingStore.createRemoteRecordingFromStorage(localId, item);
                // createRemoteRecordingFromStorage can return null, in which case nothing is
                // inserted.
                if (null != recordingInfo) {
                    insertRemoteRecording(db, recordingInfo);
                    DebugLogger.logDebugIfEnabled(RemoteRecordingsTable.class, "Migrated upload state for recording '%s'", recordingName);
                }
            } catch (IOException e) {
                e.printStackTrace();
                DebugLogger.logDebugIfEnabled(RemoteRecordingsTable.class, "Skipped recording '%s'", recordingName);
            }
        }
        // The cursor is closed once the loop has finished.
        Checks.closeQuietly(c);
    }

    /**
     * SOURCE retention means the annotation is not kept in the compiled class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SchemaVersions {
        Integer[] versions = {1, 4, 5};
    }


}
