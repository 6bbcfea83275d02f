/*
 * Stores one critique's playback events, zoom events and key/value info in a SQLite file at a path
 * the caller gives. Each save method opens the writable database, writes inside one transaction
 * and closes the handle. Each load method opens the readable database, reads a whole table into
 * memory and closes it. Schema version 3 creates all three tables on a new file, and onUpgrade
 * brings version 1 and 2 files up by adding track columns. replaceInfoValue relies on loadInfo
 * supplying a CritiqueNumberOfTracks entry.
 */
package com.evvalor.androideye.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.androideye.critique.CritiqueInfo;
import com.evvalor.androideye.critique.PlaybackEvent;
import com.evvalor.androideye.critique.PlaybackEventRecorder;
import com.evvalor.androideye.critique.ProgressTrack;
import com.evvalor.androideye.critique.TimedZoomEvent;
import com.evvalor.androideye.critique.ZoomEventRecorder;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class CritiqueDatabase extends SQLiteOpenHelper
{
    // Version 2 added the zoom events table; version 3 added the track columns.
    private static final int DATABASE_VERSION = 3;

    /**
     * The path as given to the helper, returned by getPath and reported when loadInfo fails to
     * open the file.
     */
    String databasePath;

    public CritiqueDatabase(Context context, String databasePath)
    {
        super(context, databasePath, null, DATABASE_VERSION);
        this.databasePath = databasePath;

        // WAL is turned on only where the device supports it; otherwise getWritableDatabase
        // switches journaling off.
        if(DeviceUtils.supportsWriteAheadLogging())
            setWriteAheadLoggingEnabled(true);
    }

    public String getPath()
    {
        return databasePath;
    }

    public CritiqueDatabase(Context context, Uri databasePath)
    {
        this(context, databasePath.getPath());
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase db = super.getWritableDatabase();

        if(!DeviceUtils.supportsWriteAheadLogging())
        {
            String sql = String.format("PRAGMA journal_mode=%s", "off");

            // Verify that the journaling mode has been set correctly.
            String journalMode = DatabaseUtils.stringForQuery(db, sql, null);
            if(!journalMode.equals("off"))
                DebugLogger.logError(
                        this,
                        "Failed to set journal mode (%s) on critique database.",
                        "off");
        }

        return db;
    }

    public void savePlaybackEvents(PlaybackEventRecorder recorder)
    {
        SQLiteDatabase db = getWritableDatabase();

        // The cast requires getEvents to return a Stack. Iterating over a shallow copy keeps later
        // pushes on the recorder's stack from changing the set being written. loadPlaybackEvents
        // re-sorts rows by TimeStamp, so insertion order does not matter.
        Stack<PlaybackEvent> events = (Stack<PlaybackEvent>)(((Stack) recorder.getEvents()).clone());

        db.beginTransaction();

        for(PlaybackEvent e : events)
        {
            ContentValues values = new ContentValues();
            values.put("TimeStamp", e.time);
            values.put("PlaybackTrack", e.track);
            values.put("PlaybackFootageTimestamp", e.footageTimestamp);
            values.put("PlaybackEventType", e.eventType);
            values.put("PlaybackRate", e.rate);

            db.insert("PlaybackEvents", null, values);
        }

        // setTransactionSuccessful must come before endTransaction, or the inserts are rolled back
        // instead of committed.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public void saveRecordingPath(ProgressTrack track)
    {
        SQLiteDatabase db = getWritableDatabase();

        String filePath = track.getFilePath();

        db.beginTransaction();

        ContentValues critiqueInfo = new ContentValues();
        critiqueInfo.put("InfoTitle", "AudioFilePath");
        critiqueInfo.put("InfoValue", filePath);

        // InfoTitle is the primary key, so once an AudioFilePath row exists this insert fails and
        // returns -1, leaving the earlier path in place.
        db.insert("RecordingInfo", null, critiqueInfo);

        db.setTransactionSuccessful();

        db.endTransaction();
        db.close();
    }

    public void saveZoomEvents(ZoomEventRecorder recorder)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        List<TimedZoomEvent> events = recorder.getEvents();
        for(TimedZoomEvent e : events)
        {
            ContentValues values = new ContentValues();
            values.put("TimeStamp", e.time);
            values.put("ZoomTrack", e.track);
            values.put("ZoomX", e.zoomEvent.x);
            values.put("ZoomY", e.zoomEvent.y);
            values.put("ZoomeScale", e.zoomEvent.scale);

            db.insert("ZoomEvents", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        DebugLogger.logDebugIfEnabled(this, "Wrote %d Zoom Events", events.size());
        db.close();
    }

    public void saveInfo(CritiqueInfo critiqueInfo)
    {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        ContentValues cvCritiqueInfo = new ContentValues();

        // One ContentValues is reused, and both keys are overwritten on each pass, so no value
        // from the previous property carries over. A title that is already stored hits the primary
        // key and is not replaced.
        for(String key : critiqueInfo.stringPropertyNames())
        {
            cvCritiqueInfo.put("InfoTitle", key);
            cvCritiqueInfo.put("InfoValue", critiqueInfo.getProperty(key));
            db.insert("RecordingInfo", null, cvCritiqueInfo);
        }
        
        db.setTransactionSuccessful();
        db.endTransaction();
        
        db.close();
    }

    public Collection<PlaybackEvent> loadPlaybackEvents()
    {
        SQLiteDatabase db = getReadableDatabase();
        List<PlaybackEvent> events = new ArrayList<PlaybackEvent>();
        // Rows are ordered by TimeStamp, so callers get events in time order whatever order they
        // were inserted in. An empty table yields an empty list, not null.
        Cursor cur = db.query("PlaybackEvents", null, null, null, null, null, "TimeStamp");
        if(cur.moveToFirst())
        {
            do
            {
                PlaybackEvent event = new PlaybackEvent();
                event.time = cur.getLong(cur.getColumnIndex("TimeStamp"));
                event.track = cur.getInt(cur.getColumnIndex("PlaybackTrack"));
                event.eventType = cur.getInt(cur.getColumnIndex("PlaybackEventType"));
                event.footageTimestamp = cur.getLong(cur.getColumnIndex("PlaybackFootageTimestamp"));
                event.rate = cur.getDouble(cur.getColumnIndex("PlaybackRate"));
                events.add(event);
            }while(cur.moveToNext());
        }
        cur.close();
        db.close();
        return events;
    }

    public void replaceInfoValue(String oldValue, String newValue)
    {
        // loadInfo opens and closes its own connection before the writable one below is opened.
        long trackCount = loadInfo().getLong("CritiqueNumberOfTracks");

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        for(int i = 0; i < trackCount; i++)
        {
            ContentValues values = new ContentValues();
            values.put("InfoValue", newValue);
            // Every RecordingInfo row whose value equals oldValue gets newValue, whatever its
            // title.
            db.update("RecordingInfo", values, "InfoValue=?",
                    new String [] {oldValue});
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }

    public Collection<TimedZoomEvent> loadZoomEvents()
    {
        SQLiteDatabase db = getReadableDatabase();
        List<TimedZoomEvent> events = new ArrayList<TimedZoomEvent>();
        Cursor cur = db.query("ZoomEvents", null, null, null, null, null, "TimeStamp");
        if(cur.moveToFirst())
        {
            // Column indexes are looked up once before the loop, rather than per row as in
            // loadPlaybackEvents.
            int timeColumn = cur.getColumnIndex("TimeStamp");
            int trackColumn = cur.getColumnIndex("ZoomTrack");
            int xColumn = cur.getColumnIndex("ZoomX");
            int yColumn = cur.getColumnIndex("ZoomY");
            int scaleColumn = cur.getColumnIndex("ZoomeScale");
            do
            {
                long time = cur.getLong(timeColumn);
                int track = cur.getInt(trackColumn);
                float x = cur.getFloat(xColumn);
                float y = cur.getFloat(yColumn);
                float scale = cur.getFloat(scaleColumn);
                ZoomEvent zoomEvent = new ZoomEvent(x, y, scale);
                TimedZoomEvent event = new TimedZoomEvent(time, track, zoomEvent);
                events.add(event);
            }
            while(cur.moveToNext());
        }
        cur.close();
        db.close();
        DebugLogger.logDebugIfEnabled(this, "Read %d Zoom Events", events.size());
        return events;
    }

    public CritiqueInfo loadInfo()
    {
        CritiqueInfo properties = null;
        SQLiteDatabase db = null;
        try
        {
            db = getReadableDatabase();
        }
        catch(SQLiteException ex)
        {
            DebugLogger.logErrorWithThrowable(this, ex, "Failed to open %s", databasePath);
            // A file that can't be opened yields null rather than an exception.
            return null;
        }

        Cursor cur = db.query(
                "RecordingInfo", null, null, null, null, null, null);
        // An empty RecordingInfo table also leaves properties null, so callers must handle null in
        // both cases.
        if(cur.moveToFirst())
        {
            properties = new CritiqueInfo();
            do
            {
                properties.put(
                        cur.getString(
                                cur.getColumnIndex("InfoTitle")),
                        cur.getString(
                                cur.getColumnIndex("InfoValue")));
            }
            while(cur.moveToNext());
        }
        cur.close();
        db.close();
        return properties;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db
                .execSQL(
                        "CREATE TABLE IF NOT EXISTS PlaybackEvents ("
                                + "TimeStamp INTEGER,"
                                + "PlaybackTrack INTEGER,"
                                + "PlaybackEventType INTEGER,"
                                + "PlaybackFootageTimestamp INTEGER,"
                                + "PlaybackRate REAL);");
        // New files get the version-3 schema directly, including both track columns, so they never
        // pass through onUpgrade.
        createZoomTable(db);
        db
                .execSQL("CREATE TABLE IF NOT EXISTS RecordingInfo ("
                        + "InfoTitle TEXT PRIMARY KEY," + "InfoValue TEXT);");
    }

    private void createZoomTable(SQLiteDatabase db)
    {
        db
                .execSQL("CREATE TABLE IF NOT EXISTS ZoomEvents ("
                        + " TimeStamp INTEGER," + "ZoomTrack INTEGER,"
                        + "ZoomX REAL," + "ZoomY REAL," + "ZoomeScale REAL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        DebugLogger.logDebug(this, "OnUpgrade");
        // Only the two paths to version 3 are handled; any other pair of versions leaves the
        // schema untouched. For a version-1 file the result has the same five zoom columns that
        // createZoomTable makes, with ZoomTrack placed last.
        if(oldVersion == 1 && newVersion == 3)
        {
            // Version-2 zoom table; upgradeToTracks adds the ZoomTrack column.
            db.execSQL("CREATE TABLE IF NOT EXISTS ZoomEvents ("
                    + " TimeStamp INTEGER,"
                    + "ZoomX REAL," + "ZoomY REAL," + "ZoomeScale REAL);");
            upgradeToTracks(db);
        }
        else if(oldVersion == 2 && newVersion == 3)
        {
            upgradeToTracks(db);
        }
    }

    private void upgradeToTracks(SQLiteDatabase db)
    {
        // Rows that existed before the upgrade all land on track 1 through DEFAULT 1, and the info
        // row records a matching count of one track. That insert returns -1 and changes nothing if
        // a CritiqueNumberOfTracks row already exists.
        db.execSQL("ALTER TABLE PlaybackEvents ADD COLUMN PlaybackTrack INTEGER DEFAULT 1;");
        db.execSQL("ALTER TABLE ZoomEvents ADD COLUMN ZoomTrack INTEGER DEFAULT 1;");
        ContentValues values = new ContentValues();
        values.put("InfoTitle", "CritiqueNumberOfTracks");
        values.put("InfoValue", Integer.toString(1));
        db.insert("RecordingInfo", null, values);
    }
}
