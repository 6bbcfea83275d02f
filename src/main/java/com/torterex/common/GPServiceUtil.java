/*
 * Binds and unbinds a service through the application context, so the binding is not tied to a
 * single activity, and bind and unbind both act on the same context. Unbinding a connection that
 * is not registered is ignored, so calling unbind again causes no error.
 */
package com.torterex.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class GPServiceUtil {
    private final static String TAG = GPServiceUtil.class.getSimpleName();

    public static void bindApp(Context ctx, ServiceConnection serviceConnection, Class<?> cls) {
        Log.d(TAG, "bindApp: " + "context," + ctx.toString());
        // bind to the app service
        Intent bindIntent = new Intent(ctx.getApplicationContext(), cls);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        ctx.getApplicationContext().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindApp(Context ctx, ServiceConnection serviceConnection) {
        Log.d(TAG, "unbindApp: " + "context," + ctx.toString());
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // that case is swallowed.
            ctx.getApplicationContext().unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            //Service not registered
        }
    }
}
