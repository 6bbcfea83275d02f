package com.evvalor.androideye.encoder.service.local;

import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.Recording;

/**
 * A critique is exported from its composite video, which must be made first, at up to 720p.
 */
public class CritiqueExportProfile implements RecordingExporter.Profile
{
    @Override
    public String getSourcePath(Recording recording)
    {
        Critique critique = (Critique) recording;
        return critique.isComposited() ? critique.getCompositePath() : null;
    }

    @Override
    public int getMaxLength()
    {
        return 1280;
    }
}
