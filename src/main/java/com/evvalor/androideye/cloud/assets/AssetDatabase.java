/*
 * Caches cloud assets in a local SQLite database: each asset is one row of an Assets table, keyed
 * by a unique Name, and a Downloads table holds at most one row per asset with the DownloadManager
 * id and local file path used for non-text content. Reads run through queryFirst over a left join
 * of the two tables, so one CachedAsset carries both halves. Writes go to Assets, and for non-text
 * assets updateAsset also touches the matching Downloads row, which recordDownload creates or
 * replaces. Every public method is synchronized on this helper, and insertAsset, queryFirst and
 * recordDownload close the database they open before returning.
 */
package com.evvalor.androideye.cloud.assets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvalor.cloudsdk.CloudDates;
import com.evvalor.cloudsdk.assets.Asset;
import com.evvalor.utilities.BaseDatabaseHelper;

public class AssetDatabase extends BaseDatabaseHelper {

	private static final String DB_NAME = "assets.db";
	private static final int DB_VERSION = 1;

	/**
	 * The name, null cursor factory and version 1 are handed to BaseDatabaseHelper, which calls
	 * onCreate for a new database file.
	 */
	public AssetDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	// Reads and Writes
	public synchronized long insertAsset(Asset asset) {
		// SQLiteDatabase.insert returns the new _id, or -1 when the row is rejected (for example a
		// duplicate Name, which the ABORT constraint refuses); CloudAssetManager stores this value
		// as CachedAsset.rowId.
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = toContentValues(asset);
		try {
			return database.insert(TableContract.TABLE_NAME, null, values);
		} finally {
			database.close();
		}
	}

	/**
	 * Maps the Asset fields onto Assets columns, with IsTextContent stored as 1 or 0 through
	 * ContentTypeCodec; _id and LastUpdated are left out, so an insert gets a generated id and the
	 * default LastUpdated of 0.
	 */
	private ContentValues toContentValues(Asset asset) {
		ContentValues values = new ContentValues();
		values.put(TableContract.Columns.ASSET_KEY, asset.AssetKey);
		values.put(TableContract.Columns.ASSET_NAME, asset.Name);
		values.put(TableContract.Columns.COLLECTION_NAME, asset.CollectionName);
		values.put(TableContract.Columns.CONTENT_TYPE, ContentTypeCodec.toInt(asset.IsTextContent));
		values.put(TableContract.Columns.CONTENT, asset.Content);
		values.put(TableContract.Columns.START_TIME, asset.getStartTime());
		values.put(TableContract.Columns.END_TIME, asset.getEndTime());
		return values;
	}

	public synchronized CachedAsset findByName(String assetName) {
		// Name is UNIQUE, so an exact match yields at most one row.
		return queryFirst(TableContract.Columns.ASSET_NAME + "=?", new String[] { assetName });
	}

	/**
	 * Shared by both finders: a null projection selects every column of the joined tables, and the
	 * limit "1" reads only the first match; returns null when nothing matches.
	 */
	private CachedAsset queryFirst(String selection, String[] arguments) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(
			TableContract.TABLE_NAME_WITH_DOWNLOADS,
			null,
			selection,
			arguments,
			null,
			null,
			null,
			"1");
		CachedAsset result = null;
		// Column names differ between the two tables (_id versus AssetId), so the getColumnIndex
		// lookups in readRecord are unambiguous on the joined cursor.
		if (cursor.moveToFirst()) {
			result = readRecord(cursor);
		}
		cursor.close();
		db.close();
		return result;
	}

	public synchronized CachedAsset findByDownloadId(long downloadId) {
		return queryFirst(TableContract.Columns.DOWNLOAD_ID + "=?", new String[] { Long.toString(downloadId) });
	}

	/**
	 * Writes the whole Assets row including lastUpdated, found by rowId, so the asset must already
	 * have been inserted.
	 */
	public synchronized void updateAsset(CachedAsset asset) {
		SQLiteDatabase database = getWritableDatabase();
		String where = "_id=?";
		String[] whereArgs = { Long.toString(asset.rowId) };
		ContentValues values = toContentValues(asset);
		values.put(TableContract.Columns.LAST_UPDATED, asset.lastUpdated);
		database.update(TableContract.TABLE_NAME, values, where, whereArgs);
		// For non-text assets the same rowId argument also selects the Downloads row through
		// AssetId; if recordDownload has not yet created that row, this second update changes
		// nothing.
		if (! asset.IsTextContent) {
			// Clearing prevents the Assets columns from being sent to the Downloads table, which
			// lacks them.
			values.clear();
			values.put(TableContract.Columns.DOWNLOAD_ID, asset.downloadId);
			values.put(TableContract.Columns.LOCAL_PATH, asset.localPath);
			String assetIdWhereClause = TableContract.Columns.ASSET_ID + "=?";
			database.update(TableContract.DOWNLOAD_TABLE, values, assetIdWhereClause, whereArgs);
		}
	}

	/**
	 * Rebuilds a CachedAsset from one joined row; StartTime and EndTime are stored as longs and
	 * turned back into strings by CloudDates.formatDate.
	 */
	private CachedAsset readRecord(Cursor cursor) {
		CachedAsset asset = new CachedAsset();
		asset.rowId = cursor.getLong(cursor.getColumnIndex(TableContract.Columns.ROWID));
		asset.AssetKey = cursor.getString(cursor.getColumnIndex(TableContract.Columns.ASSET_KEY));
		asset.Name = cursor.getString(cursor.getColumnIndex(TableContract.Columns.ASSET_NAME));
		asset.CollectionName = cursor.getString(cursor.getColumnIndex(TableContract.Columns.COLLECTION_NAME));
		// Only the stored value 1 means text; any other value reads as non-text.
		asset.IsTextContent = cursor.getInt(cursor.getColumnIndex(TableContract.Columns.CONTENT_TYPE)) == ContentTypeCodec.TYPE_TEXT;
		asset.Content = cursor.getString(cursor.getColumnIndex(TableContract.Columns.CONTENT));
		asset.Start = CloudDates.formatDate(cursor.getLong(cursor.getColumnIndex(TableContract.Columns.START_TIME)));
		asset.End = CloudDates.formatDate(cursor.getLong(cursor.getColumnIndex(TableContract.Columns.END_TIME)));
		asset.lastUpdated = cursor.getLong(cursor.getColumnIndex(TableContract.Columns.LAST_UPDATED));
		// Text assets keep the CachedAsset defaults (downloadId -1, localPath null) because their
		// Downloads columns are not read.
		if (! asset.IsTextContent) {
			asset.downloadId = cursor.getLong(cursor.getColumnIndex(TableContract.Columns.DOWNLOAD_ID));
			asset.localPath = cursor.getString(cursor.getColumnIndex(TableContract.Columns.LOCAL_PATH));
		}
		return asset;
	}

	/**
	 * AssetId is the Downloads primary key, so CONFLICT_REPLACE keeps one row per asset: a second
	 * download for the same asset replaces the earlier id and path.
	 */
	public synchronized void recordDownload(CachedAsset cachedAsset, long downloadId) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TableContract.Columns.ASSET_ID, cachedAsset.rowId);
		values.put(TableContract.Columns.LOCAL_PATH, cachedAsset.localPath);
		values.put(TableContract.Columns.DOWNLOAD_ID, downloadId);
		database.insertWithOnConflict(
			TableContract.DOWNLOAD_TABLE,
			null,
			values,
			SQLiteDatabase.CONFLICT_REPLACE);
		database.close();
	}

	// =========================== Schema ===========================
	public static class TableContract {

		// Table Definitions
		public static final String TABLE_NAME = "Assets";
		public static final String DOWNLOAD_TABLE = "Downloads";
		/**
		 * The LEFT JOIN keeps assets that have no Downloads row, with their DownloadId and
		 * LocalPath columns returned as NULL.
		 */
		private static final String TABLE_NAME_WITH_DOWNLOADS = TABLE_NAME + " A LEFT JOIN "
			+ DOWNLOAD_TABLE + " D ON D." + Columns.ASSET_ID + "=A." + Columns.ROWID;

		/**
		 * CREATE TABLE Assets (
		 * _id INTEGER PRIMARY KEY AUTOINCREMENT,
		 * AssetKey TEXT NOT NULL,
		 * Name TEXT NOT NULL UNIQUE ON CONFLICT ABORT,
		 * CollectionName TEXT,
		 * ContentType INTEGER NOT NULL,
		 * Content TEXT NOT NULL,
		 * StartTime INTEGER,
		 * EndTime INTEGER,
		 * LastUpdated INTEGER DEFAULT 0
		 * )
		 */
		private static final String TABLE_ASSETS_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
			+ Columns.ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Columns.ASSET_KEY + " TEXT NOT NULL, "
			+ Columns.ASSET_NAME + " TEXT NOT NULL UNIQUE ON CONFLICT ABORT, "
			+ Columns.COLLECTION_NAME + " TEXT, "
			+ Columns.CONTENT_TYPE + " INTEGER NOT NULL, "
			+ Columns.CONTENT + " TEXT NOT NULL, "
			+ Columns.START_TIME + " INTEGER, "
			+ Columns.END_TIME + " INTEGER, "
			+ Columns.LAST_UPDATED + " INTEGER DEFAULT 0"
			+ " )";

		/**
		 * CREATE TABLE Downloads (
		 * AssetId INTEGER PRIMARY KEY REFERENCES Assets(_id) ON DELETE CASCADE,
		 * DownloadId INTEGER,
		 * LocalPath TEXT DEFAULT NULL
		 * )
		 */
		private static final String TABLE_ASSETS_DOWNLOADS_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DOWNLOAD_TABLE + " ( "
			+ Columns.ASSET_ID + " INTEGER PRIMARY KEY REFERENCES " + TABLE_NAME
			+ "(" + Columns.ROWID + ") ON DELETE CASCADE, "
			+ Columns.DOWNLOAD_ID + " INTEGER, "
			+ Columns.LOCAL_PATH + " TEXT DEFAULT NULL"
			+ " )";

		// Column Definitions
		private static class Columns {

			/** PK Type: INTEGER */
			public static final String ROWID = BaseColumns._ID;
			/** Type: TEXT NOT NULL */
			private static final String ASSET_KEY = "AssetKey";
			/**
			 * Type: TEXT NOT NULL
			 * Constraint: UNIQUE ON CONFLICT ABORT
			 */
			private static final String ASSET_NAME = "Name";
			/** Type: TEXT */
			private static final String COLLECTION_NAME = "CollectionName";
			/** Type: INTEGER NOT NULL */
			private static final String CONTENT_TYPE = "ContentType";
			/** Type: TEXT NOT NULL */
			private static final String CONTENT = "Content";
			/** Type: INTEGER */
			private static final String START_TIME = "StartTime";
			/** Type: INTEGER */
			private static final String END_TIME = "EndTime";
			/**
			 * Type: INTEGER DEFAULT 0
			 */
			private static final String LAST_UPDATED = "LastUpdated";

			// === Downloads Table ===
			/**
			 * Type: INTEGER PRIMARY KEY
			 * Constraint: REFERENCES Assets(_id) ON DELETE CASCADE
			 */
			private static final String ASSET_ID = "AssetId";
			/** Type: INTEGER */
			private static final String DOWNLOAD_ID = "DownloadId";
			/**
			 * Type: TEXT
			 * Default: NULL
			 */
			public static final String LOCAL_PATH = "LocalPath";
		}

	}

	// =========================== Upgrader ===========================
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Assets is created first because Downloads references Assets(_id).
		db.execSQL(TableContract.TABLE_ASSETS_CREATE);
		db.execSQL(TableContract.TABLE_ASSETS_DOWNLOADS_CREATE);
	}

	/**
	 * Leaves existing tables untouched on a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Do nothing
	}

	// =========================== Codecs ===========================
	private static class ContentTypeCodec {
		/** Encodes whether content is text as the stored ContentType value. */
		static int toInt(boolean contentIsText) { return contentIsText ? TYPE_TEXT : TYPE_NONTEXT; }
		/**
		 * readRecord compares the stored column against TYPE_TEXT alone, so these two values must
		 * stay distinct.
		 */
		static final int TYPE_TEXT = 1;
		static final int TYPE_NONTEXT = 0;
	}

}
