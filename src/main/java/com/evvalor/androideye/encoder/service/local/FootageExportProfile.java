package com.evvalor.androideye.encoder.service.local;

import com.evvalor.androideye.data.Recording;

/**
 * Footage is exported from its own video file at up to 720p (a longer side of 1280).
 */
public class FootageExportProfile implements RecordingExporter.Profile
{
    @Override
    public String getSourcePath(Recording recording)
    {
        return recording.getFilePath();
    }

    @Override
    public int getMaxLength()
    {
        return 1280;
    }
}
