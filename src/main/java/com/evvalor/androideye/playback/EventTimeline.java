package com.evvalor.androideye.playback;

import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.androideye.critique.TimedZoomEvent;

import java.util.Collection;
import java.util.TreeSet;

/**
 * a TreeSet wrapper to quickly assemble time line of Events
 */
public class EventTimeline {
    /**
     * Ordered by TimedZoomEvent's own comparison. Events that compare equal collapse into one
     * entry.
     */
    private TreeSet<TimedZoomEvent> events;
    private int zoomLevel = 0;

    public EventTimeline(final Collection<TimedZoomEvent> events, final int zoomLevel) {
        // The elements are copied, so later changes to the passed collection do not affect this
        // timeline.
        this.events = new TreeSet<TimedZoomEvent>(events);
        this.zoomLevel = zoomLevel;
    }

    public EventTimeline(final Collection<TimedZoomEvent> events) {
        this(events, 0);
    }

    /**
     * Finds the <vt>TimedZoomEvent pointed to by the containing Tree Map/Entry by time.
     * 
     * @param time the time at which we are looking for event
     * @return the event itself
     */
    private TimedZoomEvent findEventAt(final long time) {
        final TimedZoomEvent t = new TimedZoomEvent(time, zoomLevel, ZoomEvent.IDENTITY);
        final TimedZoomEvent event = events.floor(t);
        if (event != null) {
            // if we found the event we are done
            return event;
        } else if (events.size() > 0) {
            // if we didn't than our time must be lower than the lowest possible event, hence
            // returning first, starting
            return events.first();
        } else {
            // With no events at all, an identity zoom at the requested time is returned, so
            // callers never get null.
            return t;
        }
    }

    /**
     * Gets the next event time after <pt>time</pt> if none exists we are returning <ct>Long.MAX_VALUE</ct> param <vt>time</vt> the current time
     * 
     * @return the next event time after the current time
     */
    public long getNextEventTime(final long time) {
        final TimedZoomEvent t = new TimedZoomEvent(time, zoomLevel, ZoomEvent.IDENTITY);
        // higher is exclusive: an event exactly at time is skipped, so only a later event counts.
        final TimedZoomEvent event = events.higher(t);
        if (event != null) {
            return event.time;
        } else {
            return Long.MAX_VALUE;
        }
    }

    public TimedZoomEvent getEventAt(final long time) {
        return findEventAt(time);
    }

}
