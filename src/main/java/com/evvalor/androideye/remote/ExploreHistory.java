/*
 * Keeps a local SQLite record of which video URLs were viewed or liked, in one table holding URL,
 * timestamp and event type name. insertEvent appends a new row on every call, so repeated events
 * add duplicate rows; isViewed and isLiked ask whether at least one row matches the URL and type.
 * Each method opens and closes the database itself, and the public methods are synchronized on the
 * instance.
 */
package com.evvalor.androideye.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExploreHistory extends SQLiteOpenHelper{
	
	public enum EventType {
		VIEW,
		LIKE;
	}
	
	public ExploreHistory(final Context context) {
		super(context, "ExploreHistory", null, 1);
	}
	
	public synchronized void insertEvent(final String videoUri, final long timeStamp, final EventType eventType) {
		final SQLiteDatabase db = this.getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("VideoUrl", videoUri);
		values.put("TimeStamp", timeStamp);
		// Rows store the enum constant's name, so renaming a constant stops existing rows from
		// matching.
		values.put("EventType", eventType.name());
		db.insert("RemoteVideoStatusCache", null, values);
		db.close();
	}
	
	/**
	 * Checks for the existence of the row indicated by the parameters
	 */
	private boolean hasEvent(final String url, final EventType eventType) {
		final SQLiteDatabase db = this.getReadableDatabase();
		// The limit of 1 makes the count either 0 or 1, which is enough for an existence test.
		final Cursor mCursor = db.query("RemoteVideoStatusCache", null, "VideoUrl=? AND EventType=?", new String[]{url, eventType.name()}, null, null, null, "1");
		boolean found = mCursor.getCount() > 0;
		mCursor.close();
		db.close();
		return found;
	}
	
	public synchronized boolean isViewed(final String videoUri) {
		return hasEvent(videoUri, EventType.VIEW);
	}
	
	public synchronized boolean isLiked(final String videoUri) {
		return hasEvent(videoUri, EventType.LIKE);
	}
	
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS RemoteVideoStatusCache (_id INTEGER PRIMARY KEY, VideoUrl TEXT NOT NULL, TimeStamp INTEGER NOT NULL, EventType TEXT NOT NULL)");
		// The index on VideoUrl serves the lookup in hasEvent.
		db.execSQL("CREATE INDEX IF NOT EXISTS VideoIndex ON RemoteVideoStatusCache (VideoUrl)");
	}
	
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		
	}
}
