package com.evvalor.androideye.critique.tools;

import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.androideye.playback.TrackPlayer;

/**
 * Links one pane's annotation layer to the player of the same track, so its timed tools follow
 * that track's video.
 */
public class LayerLinker
{
    private final AnimationInjector injector = new AnimationInjector();

    public void link(DrawingObjectList layer, TrackPlayer player)
    {
        injector.inject(layer, player);
    }
}
