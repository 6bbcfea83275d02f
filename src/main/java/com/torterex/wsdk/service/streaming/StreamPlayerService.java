package com.torterex.wsdk.service.streaming;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torterex.wsdk.streaming.IStreamer;

/**
 * Bound service that hosts the stream player, so a preview stream can outlive one screen. Clients
 * in this process reach the player through LocalBinder.getStreamer(). The stream is stopped when
 * the last client unbinds.
 */
public class StreamPlayerService extends Service {

    private final StreamPlayer mStreamPlayer = new StreamPlayer();
    private final LocalBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public IStreamer getStreamer() {
            return mStreamPlayer;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mStreamPlayer.stop();
        super.onDestroy();
    }
}
