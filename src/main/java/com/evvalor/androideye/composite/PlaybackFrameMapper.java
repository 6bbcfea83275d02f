package com.evvalor.androideye.composite;

import com.evvalor.android.androidmedia.MediaCodecRenderer;
import com.evvalor.android.video.SimpleVideoPlayer;
import com.evvalor.androideye.critique.PlaybackEvent;

import java.util.Collection;
import java.util.TreeSet;

/**
 * For a given frame, this class maps that frame onto the source media
 * according to the timeline of playback events.
 */
public class PlaybackFrameMapper implements MediaCodecRenderer.FrameMapper
{
    /**
     * Sorted by PlaybackEvent's own ordering; events that compare equal keep only one entry.
     */
    private TreeSet<PlaybackEvent> events;
    private int durationMs;

    /**
     * Creates a new FrameMapper for the given events.
     * 
     * @param durationMs the duration of the media in milliseconds.
     * @param events an event list for the given media.
     */
    public PlaybackFrameMapper(int durationMs, Collection<PlaybackEvent> events)
    {
        this.events = new TreeSet<>(events);
        this.durationMs = durationMs;
    }

    /**
     * gets the event for the given frame.
     * 
     * @param frame a videos frame time in milliseconds.
     * @return the event that contains the given time or null if one does not
     *         exist.
     */
    private PlaybackEvent floorEvent(long frame)
    {
        // look for events
        PlaybackEvent key = new PlaybackEvent();
        key.time = frame;
        return events.floor(key);
    }

    /**
     * gets the next event for the given frame.
     * 
     * @param frame a videos frame time in milliseconds.
     * @return the next event that begins after the given time or null if one
     *         does not
     *         exist.
     */
    private PlaybackEvent ceilingEvent(long frame)
    {
        // look for events
        PlaybackEvent key = new PlaybackEvent();
        // An event starting exactly at frame is skipped; only later events count.
        key.time = frame;
        return events.higher(key);
    }

    @Override
    public int mapFrame(int frame)
    {
        // If the timeline is empty, return the first frame
        if (events.size() == 0)
        {
            return 0;
        }

        PlaybackEvent event = floorEvent(frame);
        if (event == null)
        {
            // if there isn't an event for the given time, return the earliest
            // frame we have on record
            return (int) events.first().footageTimestamp;
        }
        else if (event.eventType == SimpleVideoPlayer.EVENT_START)
        {
            // a playing event advances from its start frame at its playback
            // speed
            long elapsed = Math.max(frame - event.time, 0);
            // Example: an event at 1000 ms with media time 500 and speed 0.5; at frame 3000,
            // elapsed is 2000 and the result is 500 + 1000 = 1500. The product is truncated.
            return (int) (event.footageTimestamp + (long) (elapsed * event.rate));
        }
        else
        // any other event holds its frame
        {
            return (int) event.footageTimestamp;
        }

    }

    /**
     * Returns the time at which the mapped frame next changes.
     *
     * @param currentFrame the current frame time in milliseconds.
     * @return -2 while a playing event is in progress, the start time of the
     *         next event, or Long.MAX_VALUE if there is none.
     */
    public long nextChangeTime(int currentFrame)
    {
        // The -2 sentinel is what CompositeExporter.nextFrame reads as advance one frame. An event
        // starting exactly at currentFrame is skipped, so a later time is returned.
        PlaybackEvent prev = floorEvent(currentFrame);
        PlaybackEvent next = ceilingEvent(currentFrame);
        if (prev != null && prev.eventType == SimpleVideoPlayer.EVENT_START)
        {
            // while an event is playing, every frame changes
            return -2L;
        }
        else if (next == null)
        {
            // if there isn't a next event, return the last frame in
            // the movie.
            return Long.MAX_VALUE;
        }

        // if there is a next event, return the next event's time
        return next.time;
    }

}
