/*
 * Tests the critique recorder and related pieces against real SQLite files in the cache directory.
 * The first test records a line, a playback event and a zoom, then reads each one back with its
 * time. The second checks a timer object's text against a fixed video clock. The third opens a
 * version 1 critique file that lacks newer information. Under Robolectric the clock moves only
 * through the test's sleeps, so the recorded times are exact.
 */
package com.evvalor.androideye.critique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectController;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectReader;
import com.evvalor.android.drawlib.drawingobject.Line;
import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.androideye.critique.tools.TimerTool;
import com.evvalor.androideye.critique.tools.TrackDrawingFactory;
import com.evvalor.androideye.data.CritiqueDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CritiqueRecorderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void drawingsPlaybackAndZoomAreSavedWithTheirTimes() {
        String path = new File(context.getCacheDir(), "recorded.critique").getPath();
        CritiqueDatabase store = new CritiqueDatabase(context, path);
        TrackDrawingFactory factory = new TrackDrawingFactory(context, 640, 480, null, 0);
        factory.setColor(Color.RED);
        factory.setObjectType(2);
        DrawingObjectController controller = new DrawingObjectController(context, factory);
        PlaybackEventRecorder playback = new PlaybackEventRecorder(0);
        ZoomEventRecorder zoom = new ZoomEventRecorder(ZoomEvent.IDENTITY, 0);

        // The second size pair, 1280 by 720, is the one stored for the video track, as the width
        // check below shows.
        CritiqueRecorder recorder = new CritiqueRecorder(store, "/videos/clip.mp4", 640, 480, 1280, 720, 2);
        recorder.addTrack(new DrawingObjectTrack(controller, 0));
        recorder.addTrack(playback);
        recorder.addTrack(zoom);
        recorder.start();
        // This event is added right after start, and its footage timestamp of 1500 and its type 1
        // are read back unchanged.
        playback.addEvent(new PlaybackEvent(0, 0, 1, 1500, "/videos/clip.mp4"));

        // The sleeps add up to 200 + 100 + 300 = 600 ms, which is exactly the duration asserted
        // below.
        SystemClock.sleep(200);
        // The down touch comes after 200 ms, so the line's start time is read back as 200.
        controller.onTouchPoint(0, 0.1, 0.2, MotionEvent.ACTION_DOWN, false);
        SystemClock.sleep(100);
        controller.onTouchPoint(0, 0.8, 0.9, MotionEvent.ACTION_MOVE, false);
        controller.onTouchPoint(0, 0.8, 0.9, MotionEvent.ACTION_UP, false);
        // The zoom comes at 300 ms, after the 200 and 100 slept; it is the second of the two zoom
        // events read back, with scale 2.
        zoom.onZoom(new ZoomEvent(0.25f, 0.25f, 2f), 0);
        SystemClock.sleep(300);
        recorder.finish();

        CritiqueInfo info = store.loadInfo();
        assertEquals(600, info.getLong("CritiqueDuration"));
        assertEquals("/videos/clip.mp4", info.getVideoTrack(0).path);
        assertEquals(1280, info.getVideoTrack(0).width);

        // The stored collections are copied into lists so that they can be indexed.
        List<PlaybackEvent> events = new ArrayList<>(store.loadPlaybackEvents());
        assertEquals(1, events.size());
        assertEquals(1500, events.get(0).footageTimestamp);
        assertEquals(1, events.get(0).eventType);

        List<TimedZoomEvent> zooms = new ArrayList<>(store.loadZoomEvents());
        assertEquals(2, zooms.size());
        assertEquals(300, zooms.get(1).time);
        assertEquals(2f, zooms.get(1).zoomEvent.scale, 0.001f);

        SQLiteDatabase db = store.getReadableDatabase();
        // The same factory is used to read the line back, and its stroke colour comes back as red.
        DrawingObjectList objects = DrawingObjectReader.readDrawingObjects(db, 0, factory);
        db.close();
        assertEquals(1, objects.size());
        DrawingObject line = objects.get(0);
        assertTrue(line instanceof Line);
        assertEquals(200, line.getStartTime());
        assertEquals(Color.RED, line.getStrokeColor());
    }

    @Test
    public void timerShowsTheVideoTimeSinceItWasPlaced() {
        // The supplier fixes the video time at 2000 ms when the timer is placed.
        TrackDrawingFactory factory = new TrackDrawingFactory(context, 640, 480, () -> 2000L, 0);
        factory.setColor(Color.WHITE);
        factory.setObjectType(1000);
        DrawingObjectController controller = new DrawingObjectController(context, factory);
        controller.onTouchPoint(0, 0.5, 0.5, MotionEvent.ACTION_DOWN, false);
        // A down and an up at the same point place one object, which the test casts to TimerTool.
        controller.onTouchPoint(0, 0.5, 0.5, MotionEvent.ACTION_UP, false);

        TimerTool timer = (TimerTool) controller.getDrawingObjects().get(0);
        timer.setPlaybackPosition(3250);
        // The text is (position - 2000) / 1000 in seconds with two decimals, so 3250 gives 1.25
        // and 1500 gives -0.50.
        assertEquals("1.25", timer.getText());
        timer.setPlaybackPosition(1500);
        assertEquals("-0.50", timer.getText());
    }

    @Test
    public void aVersionOneCritiqueStillOpensWithOneTrack() {
        String path = new File(context.getCacheDir(), "old.critique").getPath();
        // Builds a bare version 1 file that has only the playback and info tables and no rows.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE PlaybackEvents (TimeStamp INTEGER, PlaybackEventType INTEGER,"
                + " PlaybackFootageTimestamp INTEGER, PlaybackRate REAL)");
        old.execSQL("CREATE TABLE RecordingInfo (InfoTitle TEXT PRIMARY KEY, InfoValue TEXT)");
        old.setVersion(1);
        old.close();

        CritiqueInfo info = new CritiqueDatabase(context, path).loadInfo();
        assertNotNull(info);
        // Loading a file of that version still reports one track.
        assertEquals("1", info.getProperty("CritiqueNumberOfTracks"));
    }
}
