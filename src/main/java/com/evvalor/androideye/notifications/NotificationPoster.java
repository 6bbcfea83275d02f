/*
 * Looks up the system NotificationManager from the application instance on every call, so
 * subclasses need no Context to post or cancel. A tag and id pair names one notification, and
 * posting the same pair again replaces it. cancelNotification removes only a tagged notification,
 * not one posted with the untagged form.
 */
package com.evvalor.androideye.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evvalor.androideye.AndroidEyeApplication;

public class NotificationPoster
{
    public void postNotification(String tag, int id, Notification n)
    {
        NotificationManager nm = (NotificationManager) AndroidEyeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(tag, id, n);
    }

    public void postNotification(int id, Notification n)
    {
        NotificationManager nm = (NotificationManager) AndroidEyeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, n);
    }

    public void cancelNotification(String tag, int id)
    {
        NotificationManager nm = (NotificationManager) AndroidEyeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(tag, id);
    }
}
