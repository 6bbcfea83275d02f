/*
 * Base builder for the app's notifications: every subclass posts to one fixed channel id and
 * starts with the shared small icon and accent color, so it only sets content.
 */
package com.evvalor.androideye.notifications;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evvalor.apps.coachseye.free.R;

public class AppNotificationBuilder extends NotificationCompat.Builder
{
    public AppNotificationBuilder(Context context)
    {
        super(context, "com.evvalor.androideye.MainNotificationChannel");

        setSmallIcon(R.drawable.ic_custom_hat_white_24dp);
        setColor(ContextCompat.getColor(context, R.color.notificationAccent));
    }
}
