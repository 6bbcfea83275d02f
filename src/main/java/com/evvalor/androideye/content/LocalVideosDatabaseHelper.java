/*
 * Creates and migrates the SQLite database that holds local recordings, their key/value Meta rows
 * and tags. Tables for remote recordings, alerts and lockers are handed to their own helpers. On a
 * fresh database, onCreate builds every table, seeds two tags, copies the bundled demo assets into
 * recordings storage with one row per video, and sets a shared-preference flag saying a populate
 * step is needed. onUpgrade runs each schema step whose version lies in (oldVersion, newVersion],
 * in ascending order, then passes the same range to the other helpers. The constructor opens a
 * writable database straight away, so creation or upgrade happens during construction.
 */
package com.evvalor.androideye.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Strings;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.data.AlertDatabase;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.Tags;
import com.evvalor.utilities.BaseDatabaseHelper;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.SharedPrefs;
import com.evvalor.utilities.sql.SQL;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class for managing the database used to store video recordings and their
 * related data.
 */
public class LocalVideosDatabaseHelper extends BaseDatabaseHelper {
    /**
     * Kept because onCreate and onUpgrade receive only the database, yet they need assets, storage
     * paths and shared preferences.
     */
    private Context context;

    public LocalVideosDatabaseHelper(Context context, boolean inMemory, int databaseVersion, String databaseName) {
        super(context,
                resolveDatabaseName(inMemory, databaseName),
                null,
                databaseVersion);
        // Must be assigned before getWritableDatabase below, because that call can run onCreate or
        // onUpgrade, and both read this field.
        this.context = context;
        AlertDatabase.init(this.getWritableDatabase());

    }

    /**
     * Reads the flag that onCreate sets. It gives false when the preference was never written, as
     * on a database that was upgraded rather than created.
     */
    public static boolean isPopulateNeeded(Context context) {
        return SharedPrefs.getBoolean2(context,
                "com.evvalor.androideye.data.recordingManager",
                "needsPopulate",
                false);
    }

    /**
     * Writes the flag read by isPopulateNeeded, using the same preference file and key.
     */
    public static void setPopulateNeeded(Context context, boolean populateNeeded) {
        SharedPrefs.putBoolean(context,
                "com.evvalor.androideye.data.recordingManager",
                "needsPopulate",
                populateNeeded);
    }

    /**
     * Returns the database name - null if {@code inMemory} is {@code true}, otherwise
     * {@code databaseName}, or "recordings.db" if that is null or empty.
     */
    private static String resolveDatabaseName(boolean inMemory, String databaseName) {
        // A null name makes the helper open an in-memory database, so inMemory takes priority over
        // any name that is passed.
        if (inMemory) {
            return null;
        }

        // Example: (false, null) and (false, "") both give "recordings.db", while (false, "a.db")
        // gives "a.db".
        if (Strings.isNullOrEmpty(databaseName)) {
            return "recordings.db";
        }

        return databaseName;
    }

    /**
     * Safely copies a demo file if it exists.
     * @param context Application context.
     * @param fileId The file name/identifier.
     * @return The new file name/path, or null if the copy failed.
     */
    private String copyDemoFileOrNull(Context context, String fileId) {
        try {
            return copyDemoFile(context, fileId);
        } catch (IOException | FileUtilities.StorageUnavailableException e) {
            // A missing asset and unavailable storage both end here, so an optional file is
            // skipped and the caller carries on.
            DebugLogger.logDebug(LocalVideosDatabaseHelper.class, "Demo file '%s' not found", fileId);
            return null;
        }
    }

    /**
     * Copies the specified demo asset to device storage.
     * @param context The application context.
     * @param fileId The file name/identifier.
     * @return The new file name/path.
     */
    private String copyDemoFile(Context context, String fileId) throws IOException, FileUtilities.StorageUnavailableException {
        DebugLogger.logDebug(this, "Copying Demo File: %s", fileId);
        // The target is the recordings path with the file name appended as is; for example, fileId
        // "karate.mp4" is written under that path as karate.mp4.
        String demoFilePath = FileUtilities.getRecordingsPath(context) + fileId;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = this.context.getAssets().open("footage/" + fileId);
            out = new FileOutputStream(demoFilePath);
            FileUtilities.copyStream(in, out);
        } finally {
            // Both streams are closed even when open or the copy throws, and either may still be
            // null at that point.
            Checks.closeQuietly(in);
            Checks.closeQuietly(out);
        }
        return demoFilePath;
    }

    /**
     * Copies demo footage, thumbnail, and audio files to device storage and inserts the recordings into
     * the database.
     * @param db Database.
     * @param context Application context.
     */
    private void insertDemoRecordings(final SQLiteDatabase db, final Context context) {
        // Each entry is a base name. The .mp4 must copy for a row to be inserted, while the .jpg
        // and .m4a are copied on a best-effort basis.
        String[] demoFiles = {"Sample Video", "basketball", "soccer", "karate", "Baseball Swing", "Soccer", "Karate"};
        for (String fileId : demoFiles) {
            try {
                // A missing video throws and jumps to the catch, so no Recordings row is written
                // for that name.
                String demoFile = this.copyDemoFile(context, fileId + ".mp4");
                this.copyDemoFileOrNull(context, fileId + ".jpg");
                this.copyDemoFileOrNull(context, fileId + ".m4a");
                // Only the copied video path is passed in; buildFootageValues fills in the rest of
                // the row.
                db.insert("Recordings", null, RecordingStore.buildFootageValues(demoFile));
            } catch (FileUtilities.StorageUnavailableException | IOException e) {
                // A failed name is only logged, and the loop moves on to the next one.
                DebugLogger.logDebug(LocalVideosDatabaseHelper.class, "Demo footage not found: %s", fileId);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Recordings comes first because Meta, the tag tables and tables in the other helpers
        // declare references to Recordings (Id).
        createRecordingsTable(db);
        RemoteRecordingsTable.createTables(db);
        AlertDatabase.createTables(db);
        LockerTables.createTables(db);
        createMetaTable(db);
        createTagTables(db);
        // These are the same two tags that an upgraded database receives in the version 6 step.
        insertTag(db, "favorite");
        insertTag(db, Tags.EXPORTED);
        insertDemoRecordings(db, this.context);
        // Set last, after the demo rows have been inserted.
        setPopulateNeeded(this.context, true);
    }

    /**
     * Handles upgrading the database from the current version to a new version, including the actual update procedures.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        DebugLogger.logDebug(this, "Upgrading recordings from v%d to v%d", oldVersion, newVersion);

        // Each block runs only when its version lies in (oldVersion, newVersion]. For example,
        // upgrading from 3 to 6 runs the blocks for 4, 5 and 6 and skips those for 2 and 3.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("ALTER TABLE Recordings ADD COLUMN IsExported INTEGER DEFAULT 0");
            ContentValues v = new ContentValues(1);
            v.put("IsExported", 1);
            db.update("Recordings", v, "ExportPath!=?", new String[] {"NULL"});
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("ALTER TABLE Recordings ADD COLUMN ThumbnailOffset INTEGER DEFAULT 0");
        }
        if (oldVersion < 4 && newVersion >= 4) {
            // Each nonzero ReferenceId is copied into a Meta row with key source_footage. Rows
            // whose ReferenceId is 0 get no Meta row.
            db.execSQL("INSERT INTO Meta ( SourceId, Key, Value ) SELECT Id, 'source_footage' AS Key, ReferenceId FROM Recordings WHERE ReferenceId<> 0");
            db.execSQL("ALTER TABLE Recordings ADD COLUMN ExportStatus TEXT DEFAULT " + ConvertStatus.NOT_STARTED.name());
            // Rows flagged by the version 2 IsExported column start as COMPLETE, and all others
            // keep the NOT_STARTED default.
            db.execSQL("UPDATE Recordings SET ExportStatus='" + ConvertStatus.COMPLETE.name() + "' WHERE IsExported<>0");
        }

        if(oldVersion < 5 && newVersion >= 5) {
            db.execSQL("ALTER TABLE Recordings ADD COLUMN ImportStatus TEXT DEFAULT " + ConvertStatus.COMPLETE.name());
        }
        if (oldVersion < 6 && newVersion >= 6) {
            // Tag tables first appear at version 6, so favorites stored as Meta rows are moved
            // into them here.
            createTagTables(db);
            migrateFavoritesToTags(db);
            // Together with the favorite tag that migrateFavoritesToTags inserts, this matches the
            // tags onCreate seeds.
            insertTag(db, Tags.EXPORTED);
        }
        if (oldVersion < 9 && newVersion >= 9) {
            this.addPremiumIdColumn(db);
        }
        if (oldVersion < 12 && newVersion >= 12) {
            addTeamIdColumn(db);
            createMetaIndex(db);
        }
        if (oldVersion < 14 && newVersion >= 14) {
            String exportBase = FileUtilities.getExportPath(this.context);
            // Rows whose ExportPath does not start with the current export directory lose their
            // path and go back to NOT_STARTED.
            db.execSQL("UPDATE Recordings SET ExportStatus='" + ConvertStatus.NOT_STARTED.name() + "',ExportPath=NULL WHERE ExportPath NOT LIKE '" + exportBase + "%'");
        }
        // The other helpers receive the same version range and apply their own steps after this
        // class's changes.
        AlertDatabase.upgrade(db, oldVersion, newVersion);
        RemoteRecordingsTable.upgrade(db, oldVersion, newVersion);
        LockerTables.upgrade(db, oldVersion, newVersion);
    }

    /**
     * Adds the PremiumId column to the recordings table.
     *
     *  Schema Version = 9
     * @param db Database.
     */
    private void addPremiumIdColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Recordings ADD COLUMN PremiumId TEXT DEFAULT NULL");
    }

    /**
     * Adds the TeamId column to the recordings table.
     *
     * Schema Version = 12
     * @param db Database.
     */
    private void addTeamIdColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Recordings ADD COLUMN TeamId TEXT DEFAULT NULL");
    }

    private void createRecordingsTable(SQLiteDatabase db) {
        // A fresh database gets the later-added columns directly, with the same defaults as the
        // upgrade steps use for ThumbnailOffset, ExportStatus, ImportStatus, PremiumId and TeamId.
        db.execSQL("CREATE TABLE IF NOT EXISTS Recordings (" +
                        "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "TimeStamp INTEGER," +
                        "Path TEXT," +
                        "Thumbnail TEXT," +
                        "ThumbnailOffset INTEGER DEFAULT 0," +
                        "Audio TEXT," +
                        "Type INTEGER," +
                        "Name TEXT DEFAULT ''," +
                        "ExportPath TEXT DEFAULT NULL," +
                        "ExportStatus TEXT DEFAULT " + ConvertStatus.NOT_STARTED.name() +
                        ",ImportStatus TEXT DEFAULT " + ConvertStatus.COMPLETE.name() +
                        ",PremiumId TEXT DEFAULT NULL" +
                        ",TeamId TEXT DEFAULT NULL" +
                        ");"
        );
    }


    private void createMetaIndex(SQLiteDatabase db) {
        // Indexes Meta by SourceId, the column it is joined on against Recordings.Id. This runs
        // both on create and in the version 12 step.
        db.execSQL(SQL.createIndex("metaIndex", "Meta", new String[]{"SourceId"}));
    }

    private void createMetaTable(SQLiteDatabase db) {
        // Meta holds key/value pairs per recording, such as source_footage, favorite and
        // upload_state, and its rows are declared to cascade with their recording.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS Meta (" +
                        "SourceId INTEGER REFERENCES Recordings (Id) ON DELETE CASCADE, " +
                        "Key TEXT, " +
                        "Value TEXT " +
                ");"
        );
        createMetaIndex(db);
    }

    private void migrateFavoritesToTags(SQLiteDatabase db) {
        final String TAG = "favorite";
        // insert returns the new row id, or -1 on failure, and that value is written as a literal
        // into the copy below.
        final long favTagId = insertTag(db, TAG);
        db.execSQL("INSERT INTO RecordingTags (RecordingId, TagId) SELECT SourceId, " + favTagId + " FROM Meta WHERE Key='favorite'");
        // Removes the migrated favorite rows so that only the tag links remain.
        db.delete("Meta", "Key=?", new String[] { TAG });
    }

    private void createTagTables(SQLiteDatabase db) {
        // Label is UNIQUE with ON CONFLICT ABORT, so inserting a label that already exists fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tags (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Label TEXT NOT NULL UNIQUE ON CONFLICT ABORT" +
                ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS LabelIndex ON Tags (Label)");
        // The UNIQUE pair lets a recording carry each tag at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS RecordingTags (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "RecordingId INTEGER REFERENCES Recordings (Id) ON DELETE CASCADE, " +
                "TagId INTEGER REFERENCES Tags (_id) ON DELETE CASCADE, " +
                "UNIQUE( RecordingId, TagId ) ON CONFLICT ABORT" +
                ");");
    }

    /**
     * Returns the new _id, or -1 when SQLiteDatabase.insert fails, for example on a duplicate
     * label.
     */
    private long insertTag(SQLiteDatabase db, String tagLabel) {
        ContentValues values = new ContentValues(1);
        values.put("Label", tagLabel);
        return db.insert("Tags", null, values);
    }

    /**
     * Stored by name() in the ExportStatus and ImportStatus text columns.
     */
    public enum ConvertStatus {NOT_STARTED, IN_PROGRESS, COMPLETE, FAILED, CANCELED}
}
