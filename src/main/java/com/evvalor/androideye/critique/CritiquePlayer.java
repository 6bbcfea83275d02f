/*
 * Replays a stored critique frame by frame. The constructor loads the info, playback events, zoom
 * events and drawing objects from the critique database. drawFrame paints the video and the
 * drawings through the zoom active at the given time. Each drawFrame returns the earliest
 * next-change time among video, drawings and zoom timeline, and close releases the video playback.
 */
package com.evvalor.androideye.critique;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.common.base.Predicate;
import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectReader;
import com.evvalor.android.video.VideoFailedException;
import com.evvalor.androideye.critique.tools.AnimationInjector;
import com.evvalor.androideye.critique.tools.TrackDrawingFactory;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.androideye.playback.EventPlayback;
import com.evvalor.androideye.playback.EventTimeline;

import java.io.IOException;
import java.util.Collection;

/**
 * Plays back a recorded critique.
 */
public class CritiquePlayer
{
    private EventPlayback playback;
    private EventTimeline timeline;
    private int width;
    private int height;
    private DrawingObjectList drawingObjects;

    /**
     * Leaves playback, timeline and drawings null, so drawFrame and close only work after the
     * loading constructor.
     */
    public CritiquePlayer() {  }

    public CritiquePlayer(Context context, String url) throws VideoFailedException, IOException
    {
        CritiqueDatabase db = new CritiqueDatabase(context, url);
        CritiqueInfo info = db.loadInfo();
        Collection<PlaybackEvent> events = db.loadPlaybackEvents();
        Collection<TimedZoomEvent> timedZoomEvents = db.loadZoomEvents();

        // Playback uses the unsuffixed first-track path key; the global VideoWidth and VideoHeight
        // must be present, since a null from getInt fails when unboxed into the int fields.
        playback = new EventPlayback(events, info.getProperty("OriginalFootagePath"));
        timeline = new EventTimeline(timedZoomEvents);
        width = info.getInt("VideoWidth");
        height = info.getInt("VideoHeight");

        // Load all the drawing objects.
        SQLiteDatabase sqldb = db.getReadableDatabase();
        drawingObjects = DrawingObjectReader.readDrawingObjects(sqldb, new TrackDrawingFactory(context,
                width, height, null, 0));

        // Only animated drawing objects go to the injector along with the playback, and the
        // database is closed once reading is done.
        AnimationInjector injector = new AnimationInjector();
        injector.inject(com.google.common.collect.Collections2.filter(drawingObjects, (Predicate<DrawingObject>) DrawingObject::isAnimated),
                playback);
        sqldb.close();
    }

    public long drawFrame(Canvas canvas, long time)
    {
        canvas.drawColor(Color.BLACK);
        // The same zoom event is scaled twice: to the video's size for the footage and to the
        // canvas clip size for the drawings.
        TimedZoomEvent currentEvent = timeline.getEventAt(time);

        // Draw the video section.
        long videoNextTime = playback.drawFrame(canvas, currentEvent.zoomEvent.toRect(width, height), time);

        // Draw the screen section.
        long animationNextTime = drawingObjects.drawFrame(canvas, time,
                currentEvent.zoomEvent.toRect(canvas.getClipBounds().width(), canvas.getClipBounds().height()));
        long zoomEventnextTime = timeline.getNextEventTime(time);

        return minTime(videoNextTime, animationNextTime, zoomEventnextTime);
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Returns the smallest time, except that any negative value is returned at once: (500, 300,
     * 900) gives 300, and (500, 200, -1) gives -1 even though 200 was seen first.
     */
    protected long minTime(Long... times)
    {
        long min = times[0];

        for (long t : times)
        {
            // a negative time indicates there are no remaining times
            if (t < 0)
            {
                return t;
            }

            if (t < min)
            {
                min = t;
            }
        }

        return min;
    }

    public void close() throws IOException
    {
        playback.close();
    }

}
