package com.evvalor.androideye.critique.tools;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.androideye.playback.EventPlayback;

import java.util.Collection;

/**
 * Hands the timed tools among a critique's drawing objects to the playback that moves the video,
 * so each frame they are drawn with the video position of that frame.
 */
public class AnimationInjector
{
    public void inject(Collection<DrawingObject> objects, EventPlayback playback)
    {
        for (DrawingObject object : objects)
        {
            if (object instanceof TimedTool)
            {
                playback.addTimedTool((TimedTool) object);
            }
        }
    }
}
