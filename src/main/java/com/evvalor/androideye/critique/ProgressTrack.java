/*
 * Adapts a Recorder into a critique track. Receiving a timebase starts recording without using the
 * clock, reset stops it, and finishing saves the recording path to the database.
 */
package com.evvalor.androideye.critique;

import com.evvalor.android.recording.Recorder;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.utilities.TimeProvider;

public class ProgressTrack extends Recorder implements CritiqueTrack
{

    public ProgressTrack(String label)
    {
        super(label);
    }

    @Override
    public void removeFromDatabase(CritiqueDatabase db)
    {
        db.saveRecordingPath(this);        
    }

    @Override
    public void setTimebase(TimeProvider mTimer)
    {
        start();
    }

    @Override
    public void reset()
    {
        stop();
    }
}
