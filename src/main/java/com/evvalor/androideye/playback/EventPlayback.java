package com.evvalor.androideye.playback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.evvalor.android.video.SimpleVideoPlayer;
import com.evvalor.android.video.VideoFailedException;
import com.evvalor.androideye.critique.PlaybackEvent;
import com.evvalor.androideye.critique.tools.TimedTool;
import com.evvalor.utilities.MetadataRetriever;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Replays the video of one critique track: the recorded playback events say which video position
 * shows at each critique time, and that frame is read from the video file and drawn.
 */
public class EventPlayback implements Closeable
{
    private final List<PlaybackEvent> events;
    private final List<TimedTool> timedTools = new ArrayList<>();
    private final MetadataRetriever retriever = new MetadataRetriever();
    protected final int videoWidth;
    protected final int videoHeight;

    private Bitmap frame;
    private long framePosition = -1;

    public EventPlayback(Collection<PlaybackEvent> events, String path) throws VideoFailedException
    {
        this.events = new ArrayList<>(events);
        // Stable, so events at the same time keep their recorded order.
        Collections.sort(this.events);
        try
        {
            retriever.setDataSource(path);
        }
        catch (RuntimeException e)
        {
            try
            {
                retriever.release();
            }
            catch (Exception releaseFailure)
            {
                e.addSuppressed(releaseFailure);
            }
            throw new VideoFailedException("Can't open " + path, e);
        }
        videoWidth = retriever.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
        videoHeight = retriever.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
    }

    /**
     * Timed tools get the video position of every frame drawn.
     */
    public void addTimedTool(TimedTool tool)
    {
        timedTools.add(tool);
    }

    /**
     * The last event at or before the given critique time; the first event before that.
     */
    private PlaybackEvent eventAt(long time)
    {
        PlaybackEvent current = null;
        for (PlaybackEvent event : events)
        {
            if (event.time > time)
            {
                break;
            }
            current = event;
        }
        return current != null || events.isEmpty() ? current : events.get(0);
    }

    /**
     * The video position in milliseconds shown at the given critique time.
     */
    public long getPositionAt(long time)
    {
        PlaybackEvent event = eventAt(time);
        return event == null ? 0 : event.positionAt(time);
    }

    /**
     * Draws the video frame of the given critique time into the destination.
     *
     * @return -2 while the video plays (every frame changes), otherwise the critique time of the
     * next event, or Long.MAX_VALUE when none follows.
     */
    public long drawFrame(Canvas canvas, Rect destination, long time)
    {
        long position = getPositionAt(time);
        for (TimedTool tool : timedTools)
        {
            tool.setPlaybackPosition((int) position);
        }

        if (position != framePosition)
        {
            if (frame != null)
            {
                frame.recycle();
            }
            frame = retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
            framePosition = position;
        }
        if (frame != null)
        {
            canvas.drawBitmap(frame, null, destination, null);
        }

        PlaybackEvent event = eventAt(time);
        if (event != null && event.eventType == SimpleVideoPlayer.EVENT_START && event.time <= time)
        {
            return -2;
        }
        for (PlaybackEvent next : events)
        {
            if (next.time > time)
            {
                return next.time;
            }
        }
        return Long.MAX_VALUE;
    }

    @Override
    public void close() throws IOException
    {
        if (frame != null)
        {
            frame.recycle();
            frame = null;
        }
        retriever.release();
    }
}
