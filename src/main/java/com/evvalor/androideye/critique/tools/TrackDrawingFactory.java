package com.evvalor.androideye.critique.tools;

import android.content.Context;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectCreator;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectFactory;
import com.evvalor.utilities.TimeProvider;

/**
 * Makes the drawing objects of one track of a critique: drawlib's shapes plus the critique tools
 * (1000 timer, 1001 spotlight, 1002 dots).
 */
public class TrackDrawingFactory extends DrawingObjectFactory
{
    private final TimeProvider videoPosition;
    private final int track;

    /**
     * @param context The context the objects draw with.
     * @param width The width of the track's page.
     * @param height The height of the track's page.
     * @param videoPosition Gives the video position to timed tools as they are made; may be null,
     *                      then the position comes with the next setPlaybackPosition.
     * @param track The track the objects belong to.
     */
    public TrackDrawingFactory(Context context, int width, int height, TimeProvider videoPosition, int track)
    {
        super(context, width, height);
        this.videoPosition = videoPosition;
        this.track = track;
        addCreator(new CritiqueToolCreator());
    }

    public int getTrack()
    {
        return track;
    }

    @Override
    public DrawingObject createObject(int color, int objectType, float paintWidth, float borderWidth, float scale)
    {
        DrawingObject object = super.createObject(color, objectType, paintWidth, borderWidth, scale);
        if (object instanceof TimedTool && videoPosition != null)
        {
            ((TimedTool) object).setPlaybackPosition((int) videoPosition.getTime());
        }
        return object;
    }

    /**
     * The critique tools; every other mode is left to drawlib's creator.
     */
    static class CritiqueToolCreator implements DrawingObjectCreator
    {
        @Override
        public DrawingObject create(Context context, int mode)
        {
            switch (mode)
            {
                case 1000:
                    return new TimerTool();
                case 1001:
                    return new SpotlightTool();
                case 1002:
                    return new DotsTool();
                default:
                    return null;
            }
        }
    }
}
