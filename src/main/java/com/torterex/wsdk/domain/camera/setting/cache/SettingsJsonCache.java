package com.torterex.wsdk.domain.camera.setting.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;

/**
 * Class to manage SQLite DB connection and all transactions related to cached version of settings.json for different camera firmware version
 *
 */
public class SettingsJsonCache extends SQLiteOpenHelper {
    private static final String TAG = SettingsJsonCache.class.getSimpleName();

    static final private String DATABASE_NAME = "gpsj";
    static final private String TABLE_NAME = "SETTINGS_JSON";

    static final private String COLUMN_NAME_ID = "_id";
    static final private String COLUMN_NAME_FIRMWARE_VERSION = "FIRMWARE_VERSION";
    static final private String COLUMN_NAME_DATA = "_data";

    static final private String[] COLUMNS_ALL = new String[]{
            COLUMN_NAME_ID,
            COLUMN_NAME_FIRMWARE_VERSION,
            COLUMN_NAME_DATA
    };

    /**
     * There is no UNIQUE constraint on FIRMWARE_VERSION. One row per version is kept only by
     * createOrUpdateJson looking up the row before it writes. If duplicates exist, the first row
     * returned by the query wins.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_FIRMWARE_VERSION + " TEXT" + ", " +
                    COLUMN_NAME_DATA + " BLOB" + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase mDb;

    // Flag to indicate if this instance of wrapper can only read settings.json or update too
    private boolean mIsReadOnly;

    /**
     * Helper method to close a {@link android.database.Cursor} if not closed yet
     * @param cursor cursor to close
     */
    private void safeClose(Cursor cursor) {

        // Close failures are swallowed so that closing in a finally block can never replace the
        // method's result or throw out of it.
        if (cursor == null) {
            return;
        }
        try {

            cursor.close();

        } catch (Throwable th) {

            // no op
        }
    }

    /**
     * Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    public void onCreate(SQLiteDatabase db) {

        Log.d(TAG, "onCreate");

        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "onUpgrade");

        // Dropping and recreating the table means any change of DATABASE_VERSION, up or down,
        // empties the whole cache.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Without this override, SQLiteOpenHelper throws on a version downgrade. Here a downgrade
        // wipes the table just like an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Constructor
     * @param context application context
     */
    public SettingsJsonCache(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Method to open the database that creates and/or upgrades the db if needed
     * @param readOnly true if {@link #mDb} must be opened in read only mode
     */
    public void init(boolean readOnly) {

        // mDb stays null until this runs. Reads then return an empty array, and writes fail inside
        // their try blocks and return false.
        if (readOnly) {

            mDb = this.getReadableDatabase();

        } else {

            mDb = this.getWritableDatabase();
        }

        // Set only after the open succeeds. If opening throws, the previous flag value is kept.
        mIsReadOnly = readOnly;
    }

    /**
     * Method to close the DB connection if needed
     */
    public void finish() {

        if (mDb != null) {

            mDb.close();
            // Nulling the field makes later getJson calls take the "not open" path instead of
            // touching a closed database.
            mDb = null;
        }
    }

    /**
     * Method to get a cursor to the table using the selection parameters
     * @param firmwareVersion camera firmware version
     * @param columns db columns
     * @return cursor to the rows matching the provided firmware version, or <code>null</code> if the database is not open
     */
    private Cursor getCachedEntryCursor(String firmwareVersion, String[] columns) {

        Cursor cursor = null;

        if (mDb != null) {

            String selection = COLUMN_NAME_FIRMWARE_VERSION + " = ?";
            String[] selectionArgs = { firmwareVersion };

            // The firmware version is bound through the "?" placeholder rather than concatenated
            // into the SQL. Because distinct is true, identical rows collapse into one.
            cursor = mDb.query(
                    true, TABLE_NAME,
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    null
            );
        }

        return cursor;
    }

    /**
     * Method to get cached settings.json content for given camera firmware version
     * @param firmwareVersion camera firmware version
     * @return content of settings.json for given camera firmware version
     */
    public byte[] getJson(String firmwareVersion) {

        // Callers never receive null. An empty array means not cached, database not open, or a
        // read error.
        byte[] json = ByteUtils.EMPTY_BYTES;

        Cursor cursor = null;

        try {

            cursor = getCachedEntryCursor(firmwareVersion, COLUMNS_ALL);

            if (cursor != null && cursor.moveToFirst()) {

                json = cursor.getBlob(cursor.getColumnIndex(COLUMN_NAME_DATA));

            } else {
                Log.d(TAG, "getJson: settings.json not cached for firmwareVersion:" + firmwareVersion);
            }

        } catch (Throwable th) {

            Log.e(TAG, "getJson: error", th);

        } finally {

            safeClose(cursor);
        }

        // A row stored with a null blob also reads back as an empty array.
        return (json != null ? json : ByteUtils.EMPTY_BYTES);
    }

    /**
     * Method to create or update provided content in cache for give firmware version
     * @param firmwareVersion camera firmware version
     * @param json content of settings.json for given camera firmware version
     * @return <b>true</b> if the value was saved inside db, <b>false</b> otherwise
     */
    public boolean createOrUpdateJson(String firmwareVersion, byte[] json) {

        boolean inserted = false;

        // Read-only instances and null or empty firmware versions never write, and the method
        // returns false.
        if (!mIsReadOnly && !TextUtils.isEmpty(firmwareVersion)) {

            Cursor cur = null;

            try {

                String[] projection = { COLUMN_NAME_ID };
                String selection = COLUMN_NAME_FIRMWARE_VERSION + "= ?";
                String[] selectionArgs = { firmwareVersion };

                cur = mDb.query(true, TABLE_NAME, projection, selection, selectionArgs, null, null, null, null);

                // -1 marks "no row found". Rows added through insert without an _id get rowids
                // from 1 upward, so the id >= 0 test separates the two cases.
                int id = -1;
                if (cur != null && cur.moveToFirst()) {

                    // Only the first matching row is updated. Any duplicates are left untouched.
                    id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
                }

                ContentValues values = new ContentValues(2);
                values.put(COLUMN_NAME_FIRMWARE_VERSION, firmwareVersion);
                values.put(COLUMN_NAME_DATA, json);

                if (id >= 0) {

                    // update existing entry since it was found based on provided version
                    String whereClause = COLUMN_NAME_ID + " = ? ";
                    String[] args = { String.valueOf(id) };
                    mDb.update(TABLE_NAME, values, whereClause, args);
                    Log.d(TAG, "createOrUpdateJson: update");

                } else {

                    // add new entry
                    mDb.insert(TABLE_NAME, null, values);
                    Log.d(TAG, "createOrUpdateJson: create");
                }

                // true means no exception was thrown. The update row count and the insert return
                // value are not checked.
                inserted = true;

            } catch (Throwable th) {

                Log.e(TAG, "createOrUpdateEntry: error", th);

            } finally {

                safeClose(cur);
            }
        }

        return inserted;
    }

    /**
     * Method to remove content previously cached for give camera firmware version
     * @param firmwareVersion camera firmware version
     * @return <b>true</b> when successfully removed, <b>false</b> otherwise
     */
    public boolean removeJson(String firmwareVersion) {

        boolean successful = false;

        if (!mIsReadOnly) {

            try {

                String whereClause = COLUMN_NAME_FIRMWARE_VERSION + " = ? ";
                String[] args = { firmwareVersion };

                int deleted = mDb.delete(TABLE_NAME, whereClause, args);
                // false both when nothing matched and when the delete threw.
                successful = deleted > 0;

            } catch (Throwable th) {

                Log.e(TAG, "removeJson: error", th);
            }
        }

        return successful;
    }
}
