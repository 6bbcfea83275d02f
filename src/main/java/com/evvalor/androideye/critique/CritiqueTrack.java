/*
 * Track contract driven by CritiqueRecorder: setTimebase on start, reset on stop, and
 * removeFromDatabase then reset on finish.
 */
package com.evvalor.androideye.critique;

import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.utilities.TimeProvider;

public interface CritiqueTrack
{
    public void removeFromDatabase(CritiqueDatabase db);
    public void setTimebase(TimeProvider mTimer);
    public void reset();
}
