/*
 * Records a video player's start, stop and seek events as PlaybackEvents stamped with the critique
 * clock's time, one recorder per track id. It hands the events to the database when the critique
 * finishes. Events that arrive before setTimebase supplies a clock are dropped.
 */
package com.evvalor.androideye.critique;

import com.evvalor.android.video.SimpleVideoPlayer;
import com.evvalor.android.video.VideoPlayer;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.TimeProvider;

import java.util.Collection;
import java.util.Stack;

public class PlaybackEventRecorder implements SimpleVideoPlayer.EventListener, CritiqueTrack
{

    private TimeProvider clock;
    private Stack<PlaybackEvent> events = new Stack<PlaybackEvent>();
    /**
     * Stays 1 when the no-argument constructor is used.
     */
    private int trackId = 1;
    
    public PlaybackEventRecorder()
    {
    }

    public PlaybackEventRecorder(int track)
    {
        trackId = track;
    }

    /**
     * Returns the live stack, in the order the events were pushed.
     */
    public Collection<PlaybackEvent> getEvents()
    {
        return events;
    }
    
    public long getCurrentTime()
    {
        if (clock != null) 
        {
            return clock.getTime();
        }
        return 0;
    }

    public void addEvent(PlaybackEvent event)
    {
        DebugLogger.logDebug(this, "PlaybackEvent: %s", event);
        // Keep the recorded times of consecutive events distinct.
        while (!events.isEmpty() && events.peek().time == event.time)
        {
            // Only the top is compared: with 1000 on top, a new event at 1000 is stored as 1001,
            // and the event is changed in place.
            event.time++;
        }
        events.push(event);
    }

    @Override
    public void onEvent(VideoPlayer player, long time, int type)
    {
        if (clock != null) 
        {
            switch (type)
            {
            case SimpleVideoPlayer.EVENT_START:
            case SimpleVideoPlayer.EVENT_STOP:
            case SimpleVideoPlayer.EVENT_SEEK:
                // The clock time marks the moment in the critique, while time is the player's own
                // position; the player must be a SimpleVideoPlayer for the cast.
                addEvent(new PlaybackEvent(clock.getTime(), trackId, type, time, ((SimpleVideoPlayer) player).getSource()));
                break;
            case SimpleVideoPlayer.EVENT_SEEK_COMPLETE:
                // A completed seek is recorded as a fresh start at the new position only when the
                // last event was a start; other completions and all other event types are ignored.
                if (isLastEventStart()) 
                {
                    addEvent(new PlaybackEvent(clock.getTime(), trackId, SimpleVideoPlayer.EVENT_START, time, ((SimpleVideoPlayer) player).getSource()));
                }              
                break;
            }
        }
        
    }

    private boolean isLastEventStart()
    {
        return events.size() > 0 && events.peek().eventType == SimpleVideoPlayer.EVENT_START;
    }

    @Override
    public void removeFromDatabase(CritiqueDatabase db)
    {
        db.savePlaybackEvents(this);
    }

    @Override
    public void setTimebase(TimeProvider mTimer)
    {
        clock = mTimer;
    }

    @Override
    public void reset()
    {
        events.clear();
    }

    @Override
    public void onProgress(VideoPlayer player, long time)
    {
    
    }

}
