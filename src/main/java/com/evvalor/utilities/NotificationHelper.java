/*
 * Posts and cancels notifications by id through the system notification manager, which is looked
 * up from the given context on each call.
 */
package com.evvalor.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    public static void showNotification(Context context, int id, Notification notification) {
        // Posting again with an id still shown replaces that notification.
        manager(context).notify(id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        manager(context).cancel(id);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
