/*
 * Keeps the stream player service bound for a playback screen. onResume binds the per-instance
 * client connection and then releases the app-level connection. onPause first binds the app-level
 * connection if the activity is rotating, then releases the client binding, so a binding is
 * requested before the old one goes away. getPlaybackStreamer reads the streamer through the
 * client binding, so it belongs between onResume and onPause.
 */
package com.torterex.wsdk.streaming;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torterex.common.GPActivityUtil;
import com.torterex.common.GPServiceUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.service.streaming.StreamPlayerService;

public class GpPlaybackStreamerConnectionDelegate {
    private final static String TAG = GpPlaybackStreamerConnectionDelegate.class.getSimpleName();

    private final GpStreamerServiceConnection mClientPlayerConnection;
    /**
     * Static, so every delegate instance shares this one connection, and it outlives any single
     * activity; its callbacks do nothing.
     */
    private static final ServiceConnection mAppPlayerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public GpPlaybackStreamerConnectionDelegate() {
        mClientPlayerConnection = new GpStreamerServiceConnection();
    }

    public void onResume(Context context) {
        Log.d(TAG, "onResume: context," + context.toString());
        mClientPlayerConnection.bind(context);
        GPServiceUtil.unbindApp(context, mAppPlayerConnection);
    }

    public void onPause(Context context) {
        Log.d(TAG, "onPause: context," + context.toString());
        if (GPActivityUtil.isActivityRotating(context)) {
            GPServiceUtil.bindApp(context, mAppPlayerConnection, StreamPlayerService.class);
        }
        mClientPlayerConnection.unbind(context);
    }

    public IPlaybackStreamer getPlaybackStreamer() throws InterruptedException {
        // Passes on getStreamer's InterruptedException unchanged and casts the streamer it returns
        // to IPlaybackStreamer.
        return (IPlaybackStreamer) mClientPlayerConnection.getStreamer();
    }
}
