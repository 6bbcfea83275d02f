package com.evvalor.androideye.critique;

import com.evvalor.android.drawlib.touch.ZoomTouchInterpreter;
import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.utilities.TimeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Records zoom changes over time for a single track.
 */
public class ZoomEventRecorder implements ZoomTouchInterpreter.ZoomListener, CritiqueTrack
{
    /**
     * Begins with the initial zoom at time 0 and keeps it until reset() is called.
     */
    private ArrayList<TimedZoomEvent> events;
    private TimeProvider clock;
    private int trackId;

    /**
     * Stores a new recorder in its initial zoom state.
     *
     * @param initialZoomEvent The initial zoom state.  This is used to
     *                         define the origin of the zoom event.
     * @param trackId The ID of the video this recorder will track.  Only
     *                events that have this track will be registered.
     */
    public ZoomEventRecorder(ZoomEvent initialZoomEvent, int trackId)
    {
        this.trackId = trackId;
        events = new ArrayList<>();
        // The event at time 0 gives playback a zoom state before any recorded change.
        events.add(new TimedZoomEvent(0, this.trackId, initialZoomEvent));
    }

    /**
     * Get the list of timed zoom events that were tracked.
     *
     * @return The timed zoom events.
     */
    public List<TimedZoomEvent> getEvents()
    {
        // Returns the live list, so events added after this call are visible to the caller.
        return events;
    }

    /**
     * Saves these events to the database.
     *
     * @param db The database to save to.
     */
    @Override
    public void removeFromDatabase(CritiqueDatabase db)
    {
        db.saveZoomEvents(this);
    }

    /**
     * Supplies TimeProvider.  This instance uses the value to compute the
     * time at which an event happened.
     * @see com.evvalor.utilities.TimeProvider
     *
     * @param provider The provider to use.
     */
    @Override
    public void setTimebase(TimeProvider provider)
    {
        this.clock = provider;
    }

    @Override
    public void reset()
    {
        // Also removes the initial time-0 event.
        events.clear();
    }

    @Override
    public boolean onZoom(ZoomEvent zoomEvent, int listenerId)
    {
        // Ignore events intended for other tracks.
        if (listenerId != trackId)
        {
            return false;
        }

        // Changes are dropped until setTimebase supplies a provider.
        if (clock != null)
        {
            events.add(new TimedZoomEvent(clock.getTime(), trackId, zoomEvent));
        }

        // This method never returns true.
        return false;
    }
}
