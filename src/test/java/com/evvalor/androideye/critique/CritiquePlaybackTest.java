/*
 * Checks that critiques are drawn back according to time. The first test records a critique into a
 * database file in the cache directory, with a stroke made 500 ms into recording, and renders it
 * through CritiquePlayer at times before and after that stroke. The second test draws a list of
 * two bubble objects directly, to check that an object shows again after a backward seek. Native
 * graphics mode is used so that real pixels can be read back from the bitmaps.
 */
package com.evvalor.androideye.critique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectController;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectFactory;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.androideye.critique.tools.TrackDrawingFactory;
import com.evvalor.androideye.data.CritiqueDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CritiquePlaybackTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String recordCritique() {
        String path = new File(context.getCacheDir(), "played.critique").getPath();
        TrackDrawingFactory factory = new TrackDrawingFactory(context, 640, 480, null, 0);
        // The controller creates objects with this factory's colour and type whenever a touch
        // starts.
        factory.setColor(Color.RED);
        factory.setObjectType(4);
        DrawingObjectController controller = new DrawingObjectController(context, factory);
        PlaybackEventRecorder playback = new PlaybackEventRecorder(0);
        CritiqueRecorder recorder = new CritiqueRecorder(new CritiqueDatabase(context, path),
            new File(context.getCacheDir(), "clip.mp4").getPath(), 640, 480, 640, 480, 2);
        // The tracks are added before start(), and the single playback event is added right after
        // it, so all of them are timed from the same start.
        recorder.addTrack(new DrawingObjectTrack(controller, 0));
        recorder.addTrack(playback);
        recorder.addTrack(new ZoomEventRecorder(ZoomEvent.IDENTITY, 0));
        recorder.start();
        playback.addEvent(new PlaybackEvent(0, 0, 2, 0, null));
        SystemClock.sleep(500);
        // Touch coordinates are fractions of the page, so the stroke runs from a quarter to three
        // quarters of each side, and it is made after the first 500 ms sleep.
        controller.onTouchPoint(0, 0.25, 0.25, MotionEvent.ACTION_DOWN, false);
        controller.onTouchPoint(0, 0.75, 0.75, MotionEvent.ACTION_MOVE, false);
        controller.onTouchPoint(0, 0.75, 0.75, MotionEvent.ACTION_UP, false);
        SystemClock.sleep(500);
        recorder.finish();
        return path;
    }

    @Test
    public void savedCritiqueShowsItsDrawingFromTheTimeItWasDrawn() throws Exception {
        CritiquePlayer player = new CritiquePlayer(context, recordCritique());
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);

        // A new ARGB_8888 bitmap is all transparent, so a black pixel at 200 ms shows that the
        // player painted the frame with no stroke on it yet.
        player.drawFrame(canvas, 200);
        assertEquals(Color.BLACK, frame.getPixel(160, 240));

        player.drawFrame(canvas, 800);
        // At 800 ms, after the stroke, the same pixel is no longer plain black.
        assertNotEquals(Color.BLACK, frame.getPixel(160, 240));
        player.close();
    }

    private DrawingObject bubble(long start, double x0, double y0, double x1, double y1) {
        DrawingObject bubble = new DrawingObjectFactory(context, 640, 480).createObject(Color.RED, 12, 5, 8, 1f);
        // Both points get the same time, so the bubble exists from that start time on.
        bubble.setEndPoint(0, start, x0, y0);
        bubble.setEndPoint(0, start, x1, y1);
        bubble.setComplete(true);
        return bubble;
    }

    @Test
    public void aBubblePointedAtShowsAgainAfterSeekingBeforeThePointer() {
        DrawingObjectList objects = new DrawingObjectList();
        // The first bubble starts at 0 and the second at 1000, so at 500 only the first one is
        // due.
        objects.add(bubble(0, .2, .2, .5, .5));
        objects.add(bubble(1000, .8, .8, .9, .9));
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Rect bounds = new Rect(0, 0, 640, 480);

        // The seek order under test is a draw at 1500 followed by a draw at 500; the canvas is
        // then blackened, so that only the second draw at 500 decides the pixel.
        objects.drawFrame(canvas, 1500, bounds);
        objects.drawFrame(canvas, 500, bounds);
        canvas.drawColor(Color.BLACK);
        objects.drawFrame(canvas, 500, bounds);
        // (224,168) lies at 0.35 of the width and the height, between the first bubble's points at
        // .2 and .5, so white there shows that the bubble is drawn again.
        assertEquals(Color.WHITE, frame.getPixel(224, 168));
    }
}
