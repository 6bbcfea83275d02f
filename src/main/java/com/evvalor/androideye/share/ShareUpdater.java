package com.evvalor.androideye.share;

import android.content.Context;

import com.evvalor.androideye.data.AlertContentProvider;
import com.evvalor.androideye.data.Recording;

/**
 * Tells the alerts that follow a recording's shares that its export or upload changed, so they
 * show the new state.
 */
public class ShareUpdater
{
    public static void update(Context context, Recording recording)
    {
        context.getContentResolver().notifyChange(AlertContentProvider.getShareAlertsUri(), null);
        context.getContentResolver().notifyChange(recording.getContentUri(), null);
    }

    private ShareUpdater()
    {
    }
}
