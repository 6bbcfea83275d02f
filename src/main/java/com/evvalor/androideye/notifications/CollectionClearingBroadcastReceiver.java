package com.evvalor.androideye.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evvalor.androideye.AndroidEyeApplication;

import java.util.Collection;

/**
 * Clears the given collection once its action is broadcast, then unregisters itself. It holds the
 * caller's collection, not a copy, so the caller's list is emptied.
 */
public class CollectionClearingBroadcastReceiver<T> extends BroadcastReceiver
{
    private final Collection<T> collection;

    public CollectionClearingBroadcastReceiver(Collection<T> collection)
    {
        this.collection = collection;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        collection.clear();

        // Unregister so that this receiver doesn't accumulate.
        AndroidEyeApplication.getInstance().unregisterReceiver(this);
    }

    /**
     * Each call registers a new receiver on the application context. It stays registered until its
     * action arrives, and every receiver for that action fires together.
     */
    public static <T> PendingIntent createClearingIntent(Context context, Collection<T> collection, String action)
    {
        Context app = AndroidEyeApplication.getInstance();
        CollectionClearingBroadcastReceiver<T> receiver =
                new CollectionClearingBroadcastReceiver<T>(collection);
        IntentFilter filter = new IntentFilter(action);
        // Only this app's own delete intent may clear the collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }

        Intent clearIntent = new Intent(action);
        // Request code 0 and only the immutable flag: later calls with the same action get back an
        // equivalent PendingIntent.
        return PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_IMMUTABLE);
    }
}
