package com.evvalor.androideye.critique;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectReader;
import com.evvalor.android.video.VideoFailedException;
import com.evvalor.androideye.critique.tools.LayerLinker;
import com.evvalor.androideye.critique.tools.TrackDrawingFactory;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.androideye.playback.EventTimeline;
import com.evvalor.androideye.playback.TrackPlayer;

import java.io.IOException;
import java.util.Collection;

/**
 * Plays two recorded video tracks side by side or stacked, each with its own zoom timeline and
 * annotation layer. Every per-track array is indexed by track number, 0 or 1.
 */
public class DualCritiqueView extends CritiquePlayer
{
    // The annotation layer for both videos will be separated at the split
    // point.  Annotations in track 0 will be drawn only on the first pane.
    // Annotations in track 1 will be drawn only on the second pane.
    private DrawingObjectList[] layers = new DrawingObjectList[2];

    // The intrinsic size (i.e. pixel resolution) of each video track.
    int[] widths = new int[2];
    int[] heights = new int[2];

    // Timelines that give the zoom event of each track at a given time.
    EventTimeline[] cursors = new EventTimeline[2];

    // Video players that wrap each track.
    TrackPlayer[] players = new TrackPlayer[2];

    // The region of each pane, inset by half the gap between the panes.
    // The video of each track is clipped to it.
    Rect[] clipRects = new Rect[2];

    // The whole frame rectangle region for each view.  Region 0 is the dest
    // rect for the first video and region 1 is for the second.
    Rect[] drawRects = new Rect[2];

    // The video content rect computed from each clip rect and the size of
    // its player.
    Rect[] contentRects = new Rect[2];

    // A reference to the last canvas coordinates (e.g. clip rect) used to
    // draw a frame.  If the size of the canvas changes, you need to update
    // those rects.
    private Rect lastBounds;

    // The orientation.  1 stacks the panes vertically, otherwise they are
    // side by side.
    int orientation;

    /**
     * Loads everything from the critique file up front. The readable database handle is held only
     * until both annotation layers are read, then closed.
     */
    public DualCritiqueView(Context context, String fileName) throws VideoFailedException, IOException
    {
        CritiqueDatabase database = new CritiqueDatabase(context, fileName);
        CritiqueInfo info = database.loadInfo();
        Collection playbackEvents = database.loadPlaybackEvents();
        Collection zoomEvents = database.loadZoomEvents();

        CritiqueInfo.VideoTrack videoTrack0 = info.getVideoTrack(0);
        CritiqueInfo.VideoTrack videoTrack1 = info.getVideoTrack(1);

        widths[0] = videoTrack0.width;
        heights[0] = videoTrack0.height;
        widths[1] = videoTrack1.width;
        heights[1] = videoTrack1.height;

        // Play the playback events of each level separately.
        players[0] = new TrackPlayer(CritiqueItem.filterByTrack(playbackEvents, 0), videoTrack0.path);
        players[1] = new TrackPlayer(CritiqueItem.filterByTrack(playbackEvents, 1), videoTrack1.path);

        // Pass the zoom events for each track into a cursor.
        cursors[0] = new EventTimeline(CritiqueItem.filterByTrack(zoomEvents, 0), 0);
        cursors[1] = new EventTimeline(CritiqueItem.filterByTrack(zoomEvents, 1), 1);

        orientation = info.getInt("VideoOrientation");

        int width = info.getInt("VideoWidth");
        int height = info.getInt("VideoHeight");
        SQLiteDatabase db = database.getReadableDatabase();

        // Each pane gets half of the saved size along the split axis.
        int viewWidth = (orientation == 2 ? width / 2 : width);
        // viewWidth halves the saved width only for orientation 2, and this halves the height for
        // every other value. Example: a saved 1280x720 gives 640x720 per pane with orientation 2,
        // otherwise 1280x360.
        int viewHeight = (orientation != 2 ? height / 2 : height);
        TrackDrawingFactory model0 = new TrackDrawingFactory(context, viewWidth, viewHeight, null,0);
        TrackDrawingFactory model1 = new TrackDrawingFactory(context, viewWidth, viewHeight, null,1);

        // Both layers must be read before db.close() below. Each factory carries its pane size and
        // track, so objects are built for the right pane.
        layers[0] = DrawingObjectReader.readDrawingObjects(db, 0, model0);
        layers[1] = DrawingObjectReader.readDrawingObjects(db, 1, model1);

        // Link each annotation layer to the player of its track.
        LayerLinker engine =  new LayerLinker();
        engine.link(layers[0], players[0]);
        engine.link(layers[1], players[1]);

        // Closes only this handle. The players and layers stay open until close().
        db.close();
    }

    /**
     * Scales a source size so that it fills the destination size while
     * keeping its aspect ratio.  The result starts at 0,0; where it is
     * larger than the destination it is shifted so it stays centered on
     * the destination rect.
     *
     * @param srcWidth The width of the source rect.
     * @param srcHeight The height of the source rect.
     * @param destWidth The width of the destination rect.
     * @param destHeight The height of the destination rect.
     * @return The scaled and centered rect.
     */
    public static Rect fitRect(int srcWidth, int srcHeight, int destWidth, int destHeight)
    {
        // Heights must be nonzero, or the aspect ratios become infinite or NaN. The values are
        // floats so the ratios are not truncated by integer division.
        float srcW = srcWidth;
        float srcH = srcHeight;
        float destW = destWidth;
        float destH = destHeight;
        float srcAspectRatio = srcW / srcH;
        float destAspectRatio = destW / destH;
        float width, height;

        // Figure out which side will limit the resize.
        if (srcAspectRatio < destAspectRatio)
        {
            // Match the width.
            width = destW;
            height = srcH * destW / srcW;
        }
        else if (srcAspectRatio > destAspectRatio)
        {
            // Match the height.
            width = srcW * destH / srcH;
            height = destH;
        }
        else
        {
            // Both sides limit equally.
            width = destW;
            height = destH;
        }

        // The matched side always equals the destination, so only the overflowing side is shifted.
        // A rect with the same aspect ratio stays at 0,0.
        int left = 0;
        int top = 0;
        int right = (int)width;
        int bottom = (int)height;

        // Shift the final rect if it is larger than the actual dest rect.
        if (width > destW)
        {
            // The offset is negative, so the rect overhangs equally on both sides. Example: 100x50
            // into 100x100 matches the height, giving 200x100. Then xOffset is (100-200)/2 = -50,
            // and the rect is (-50,0,150,100).
            int xOffset = (destWidth - right) / 2;
            left += xOffset;
            right += xOffset;
        }

        if (height > destH)
        {
            int yOffset = (destHeight - bottom) / 2;
            top += yOffset;
            bottom += yOffset;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * The gap of 8 here and in getHeight must match the gap passed to splitRectWithGap in
     * updateLayout.
     */
    @Override
    public int getWidth()
    {
        // Stacked tracks share one width.  Side-by-side tracks use the sum
        // of both widths plus the gap.
        return orientation == 1 ? widths[0] : widths[0] + widths[1] + 8;
    }

    @Override
    public int getHeight()
    {
        // Stacked tracks use the sum of both heights plus the gap.
        // Side-by-side tracks share one height.
        return orientation == 1 ? heights[0] + heights[1] + 8 : heights[0];
    }

    /**
     * Recomputes the draw, clip and content rects of one pane from lastBounds, so lastBounds must
     * be set before this is called.
     */
    private void updateLayout(TrackPlayer player, int viewNumber)
    {
        // Uses the orientation to set the destination rectangles properly.
        // The clip rects leave a gap between the two video panes.
        Rect[] drawRects = splitRect(lastBounds, 2, orientation);
        Rect[] clipRects = splitRectWithGap(lastBounds, 2, orientation, 8);

        Rect drawRect = drawRects[viewNumber];
        Rect clipRect = clipRects[viewNumber];
        Rect contentRect = fitRect(player.getWidth(), player.getHeight(), clipRect.width(), clipRect.height());

        this.drawRects[viewNumber] = drawRect;
        this.clipRects[viewNumber] = clipRect;
        this.contentRects[viewNumber] = contentRect;
    }

    /**
     * Draws just one half of the frame into the canvas.
     *
     * @param canvas The canvas to draw into.
     * @param track The track number from the zoom event cursor.
     * @param time The time to draw.
     * @return The time of the soonest next event that will occur in either
     * or both tracks.
     */
    private long drawPane(Canvas canvas, int track, long time)
    {
        // The zoom in effect at this time decides which part of the video and of the annotations
        // is shown.
        TimedZoomEvent timedEvent = cursors[track].getEventAt(time);

        // Draw the frame in the region of this track.
        canvas.save();
        canvas.clipRect(clipRects[track]);

        // Converts the normalized zoom to an absolute position.
        Rect playerRect = timedEvent.zoomEvent.toRectAt(
            contentRects[track].width(),
            contentRects[track].height(),
            widths[track],
            heights[track]);

        // The video is clipped to clipRect, so the gap between panes stays black. The annotations
        // below use the full drawRect.
        long nextTime0 = players[track].drawFrame(canvas, playerRect, time);
        canvas.restore();

        // Now draw the annotation layer, translated into its pane.
        canvas.save();
        canvas.clipRect(drawRects[track]);
        // Annotations are drawn in pane-local coordinates, so the canvas origin moves to the pane
        // corner.
        canvas.translate(drawRects[track].left, drawRects[track].top);

        Rect drawingRect = timedEvent.zoomEvent.toRect(
            drawRects[track].width(),
            drawRects[track].height());

        long nextTime1 = layers[track].drawFrame(canvas, time, drawingRect);
        canvas.restore();

        long nextEventTime = cursors[track].getNextEventTime(time);

        // Returning the soonest of the three times makes the caller redraw when the video, the
        // layer or the zoom next changes.
        return minTime(nextTime0, nextTime1, nextEventTime);
    }

    @Override
    public long drawFrame(Canvas canvas, long time)
    {
        // Black fill.
        canvas.drawColor(0xFF000000);

        // The bounds used to draw the frame may change due to the canvas
        // changing size.  Reset them here.
        Rect bounds = canvas.getClipBounds();
        // lastBounds starts null and equals(null) is false. So the first frame always lays out
        // both panes before drawPane reads the rects.
        if (!bounds.equals(lastBounds))
        {
            lastBounds = bounds;
            updateLayout(players[0], 0);
            updateLayout(players[1], 1);
        }

        // Draw the first track in the first pane and the other in the second.
        long time0 = drawPane(canvas, 0, time);
        long time1 = drawPane(canvas, 1, time);

        // The caller gets the earlier of the two panes' next times.
        return minTime(time0, time1);
    }

    /**
     * Releases both players and recycles both layers. The view cannot draw afterwards.
     */
    @Override
    public void close() throws IOException
    {
        // There is no setup method - constructing the object performs the setup.
        players[0].close();
        players[1].close();

        for (DrawingObjectList layer : layers)
            layer.recycle();
    }

    /**
     * Splits a single rectangle into equal regions.  Only a split into two
     * is divided; any other count returns copies of the rect.
     *
     * @param bounds The rect to split.
     * @param num The number of resulting rects.
     * @param orientation 1 splits vertically, otherwise horizontally.
     * @return The resulting rects.
     */
    public static Rect[] splitRect(Rect bounds, int num, int orientation)
    {
        // Every entry starts as a copy of bounds, so callers can change the results without
        // changing bounds.
        Rect[] result = new Rect[num];
        for (int i = 0; i < num; i++)
            result[i] = new Rect(bounds);

        if (num == 2)
        {
            if (orientation == 1)
            {
                // Example: side-by-side bounds (0,0,1000,600) give right 500 for the first rect
                // and left 500 for the second.
                result[0].bottom = bounds.height() / 2;
                result[1].top = bounds.height() / 2;
            }
            else
            {
                result[0].right = bounds.width() / 2;
                result[1].left = bounds.width() / 2;
            }
        }

        return result;
    }

    /**
     * Splits the same way as splitRect, then moves each inner edge back by gap/2. Example: with
     * gap 8, the halves of a 1000-wide rect end at 496 and start at 504. An odd gap loses one
     * pixel to integer division.
     */
    public static Rect[] splitRectWithGap(Rect bounds, int num, int orientation, int gap)
    {
        Rect[] result = splitRect(bounds, num, orientation);

        if (num == 2)
        {
            // Makes room for the gap between the two videos.
            if (orientation == 1)
            {
                result[0].bottom -= gap / 2;
                result[1].top += gap / 2;
            }
            else
            {
                result[0].right -= gap / 2;
                result[1].left += gap / 2;
            }
        }

        return result;
    }
}
