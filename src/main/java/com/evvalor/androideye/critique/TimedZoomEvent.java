package com.evvalor.androideye.critique;

import com.evvalor.android.drawlib.zoom.ZoomEvent;

/**
 * A container for a zoom event at a specific time on a specific track.
 */
public class TimedZoomEvent extends CritiqueItem
{
    /**
     * The zoom bounds at this time.
     */
    public final ZoomEvent zoomEvent;

    /**
     * Sorted by time through CritiqueItem. The track selects which pane's timeline uses it.
     */
    public TimedZoomEvent(long time, int track, ZoomEvent zoomEvent)
    {
        this.time = time;
        this.track = track;
        this.zoomEvent = zoomEvent;
    }
}
