package com.evvalor.androideye.share;

import android.content.Context;

import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.encoder.service.local.EncoderService;

/**
 * Makes the export of a shared recording again, after it failed.
 */
public class ShareExporter
{
    public static void export(Context context, Recording recording)
    {
        RecordingContainer container = RecordingStore.getContainer(recording.getId());
        if (container != null)
        {
            EncoderService.startExport(context, container);
        }
    }

    private ShareExporter()
    {
    }
}
