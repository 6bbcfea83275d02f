package com.evvalor.androideye.playback;

import com.evvalor.android.video.VideoFailedException;
import com.evvalor.androideye.critique.PlaybackEvent;

import java.util.Collection;

/**
 * The playback of one pane of a split-screen critique, which also tells the size of its video so
 * the pane can be laid out.
 */
public class TrackPlayer extends EventPlayback
{
    public TrackPlayer(Collection<PlaybackEvent> events, String path) throws VideoFailedException
    {
        super(events, path);
    }

    public int getWidth()
    {
        return videoWidth;
    }

    public int getHeight()
    {
        return videoHeight;
    }
}
