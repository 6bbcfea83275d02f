/*
 * Keeps the stream player service bound for a transport-stream screen, using the same ordering as
 * the playback delegate. onResume binds the client connection and then drops the static app-level
 * binding. onPause requests the app-level binding only when the activity is rotating, then unbinds
 * the client. getTsStreamer goes through the client binding, so callers use it between onResume
 * and onPause.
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

public class GpTsStreamerConnectionDelegate {
    private final static String TAG = GpTsStreamerConnectionDelegate.class.getSimpleName();

    private final GpTsStreamerServiceConnection mClientPlayerConnection;
    /**
     * Shared by all instances through the static field; its callbacks are empty and it exists only
     * to hold a binding.
     */
    private static final ServiceConnection mAppPlayerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public GpTsStreamerConnectionDelegate() {
        mClientPlayerConnection = new GpTsStreamerServiceConnection();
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

    public ITsStreamer getTsStreamer() throws InterruptedException {
        return mClientPlayerConnection.getTsStreamer();
    }
}
