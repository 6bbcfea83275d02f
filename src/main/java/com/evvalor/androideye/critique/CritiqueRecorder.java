/*
 * Records a critique against one shared clock. Tracks added before start receive the clock as
 * their timebase, stop discards what they recorded, and finish has each track write to the store
 * before the critique info is saved with its duration. The constructor stores the global size,
 * track 0's path and size, the track count and the orientation.
 */
package com.evvalor.androideye.critique;

import com.evvalor.android.video.PlaybackClock;
import com.evvalor.androideye.data.CritiqueDatabase;

import java.util.ArrayList;
import java.util.List;

public class CritiqueRecorder
{

    private PlaybackClock timer = new PlaybackClock();
    private List<CritiqueTrack> tracks = new ArrayList<CritiqueTrack>();
    private CritiqueInfo critiqueInfo = new CritiqueInfo();
    private CritiqueDatabase store;

    public CritiqueRecorder(CritiqueDatabase store, String path, int width, int height, int videoWidth, int videoHeight,
            int orientation)
    {
        this.store = store;
        critiqueInfo.setProperty("VideoWidth", Integer.toString(width));
        critiqueInfo.setProperty("VideoHeight", Integer.toString(height));
        critiqueInfo.setVideoTrack(path, 0, videoWidth, videoHeight);
        critiqueInfo.setProperty("CritiqueNumberOfTracks", Integer.toString(1));
        critiqueInfo.setProperty("VideoOrientation", Integer.toString(orientation));
    }

    /**
     * Sets the count to 2 whatever came before, and the second track's size keys get suffix 2.
     */
    public void addSecondTrack(String path, int width, int height)
    {
        critiqueInfo.setVideoTrack(path, 1, width, height);
        critiqueInfo.setProperty("CritiqueNumberOfTracks", Integer.toString(2));
    }

    public void addTrack(CritiqueTrack track)
    {
        this.tracks.add(track);
    }

    /**
     * Tracks added after this call never receive the timer, and a timer swapped in later by
     * setTimer is not passed to tracks already given this one.
     */
    public void start()
    {
        timer.reset();
        timer.start();
        for (CritiqueTrack track : tracks)
        {
            track.setTimebase(timer);
        }
    }

    public void stop()
    {
        timer.stop();
        for (CritiqueTrack track : tracks)
        {
            track.reset();
        }
        timer.reset();
    }

    /**
     * Each track writes to the store before it is reset, and the duration is read after the timer
     * stops but before its final reset.
     */
    public void finish()
    {
        timer.stop();
        for (CritiqueTrack track : tracks)
        {
            track.removeFromDatabase(store);
            track.reset();
        }
        critiqueInfo.setProperty("CritiqueDuration", Long.toString(timer.getTime()));
        store.saveInfo(critiqueInfo);
        timer.reset();
    }

    public void setTimer(PlaybackClock timer)
    {
        this.timer = timer;
    }

    public CritiqueDatabase getStore()
    {
        return store;
    }

    public boolean isRunning()
    {
        return timer.isRunning();
    }

    public long getElapsed()
    {
        return timer.getTime();
    }

}
