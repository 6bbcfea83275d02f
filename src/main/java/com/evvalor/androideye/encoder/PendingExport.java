package com.evvalor.androideye.encoder;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvalor.androideye.notifications.NotificationIdGenerator;
import com.evvalor.androideye.share.ShareUtils;

/**
 * What to do with a recording's export once it is made: hand the video to an app. The app is
 * either one the user picked (target) or, with no target, the one they pick from a chooser. A
 * pending export that should notify is offered in a notification; otherwise its intent is sent as
 * soon as the export succeeds.
 */
public class PendingExport
{
    private final long recordingId;
    private final ComponentName target;
    private final boolean notify;
    private final int notificationId = NotificationIdGenerator.nextId();

    /**
     * @param target The app to send the video to, or null for a chooser.
     * @param notify True to post a notification, false to send at once.
     */
    public PendingExport(long recordingId, ComponentName target, boolean notify)
    {
        this.recordingId = recordingId;
        this.target = target;
        this.notify = notify;
    }

    public long getRecordingId()
    {
        return recordingId;
    }

    public ComponentName getTarget()
    {
        return target;
    }

    public boolean shouldNotify()
    {
        return notify;
    }

    /**
     * The id of this export's own notification.
     */
    public int getNotificationId()
    {
        return notificationId;
    }

    /**
     * The intent that sends the exported video of the recording, as it is stored now.
     */
    public Intent createIntent(Context context)
    {
        Uri video = ShareUtils.getExportUri(context, recordingId);
        Intent send = ShareUtils.createVideoIntent(video);
        if (target != null)
        {
            send.setComponent(target);
            return send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public PendingIntent createPendingIntent(Context context, int requestCode, int flags)
    {
        // The notification id keeps each export's PendingIntent apart from the others'.
        return PendingIntent.getActivity(context, requestCode + notificationId, createIntent(context),
                                         flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
