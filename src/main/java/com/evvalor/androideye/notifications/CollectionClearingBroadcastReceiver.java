package com.evvalor.androideye.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Pair;

import com.evvalor.androideye.AndroidEyeApplication;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Clears the given collection once its action is broadcast, then unregisters itself. It holds the
 * caller's collection, not a copy, so the caller's list is emptied.
 */
public class CollectionClearingBroadcastReceiver<T> extends BroadcastReceiver
{
    private static final Map<Pair<Context, String>, BroadcastReceiver> receivers = new HashMap<>();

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
        synchronized (receivers) {
            if (receivers.values().remove(this)) {
                AndroidEyeApplication.getInstance().unregisterReceiver(this);
            }
        }
    }

    /**
     * Each call registers a new receiver on the application context, replacing any earlier one for the
     * same action. It stays registered until its action arrives or it is replaced.
     */
    public static <T> PendingIntent createClearingIntent(Context context, Collection<T> collection, String action)
    {
        Context app = AndroidEyeApplication.getInstance();
        CollectionClearingBroadcastReceiver<T> receiver =
                new CollectionClearingBroadcastReceiver<T>(collection);
        IntentFilter filter = new IntentFilter(action);
        // Only this app's own delete intent may clear the collection.
        synchronized (receivers) {
            BroadcastReceiver previous = receivers.put(Pair.create(app, action), receiver);
            if (previous != null) {
                app.unregisterReceiver(previous);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
        }

        Intent clearIntent = new Intent(action);
        // Request code 0 and only the immutable flag: later calls with the same action get back an
        // equivalent PendingIntent.
        return PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_IMMUTABLE);
    }
}
