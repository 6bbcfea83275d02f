package com.torterex.wsdk.streaming;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.torterex.media.player.contract.IAudioRendererFactory;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.view.SurfaceTextureHolder;

public interface IPlaybackStreamer extends IStreamer {
    /**
     * start and stop only log a warning; every setter ignores its argument.
     */
    IPlaybackStreamer EMPTY = new IPlaybackStreamer() {
        private String TAG = IPlaybackStreamer.class.getSimpleName();

        @Override
        public void start(StreamConfiguration configuration) {
            Log.w(TAG, "EMPTY start");
        }

        @Override
        public void stop() {
            Log.w(TAG, "EMPTY stop");
        }

        @Override
        public void setSurfaceTextureHolder(SurfaceTextureHolder holder) {

        }

        // Returns null, so callers must handle a missing texture.
        @Override
        public SurfaceTexture getSurfaceTexture() { return null; }

        @Override
        public void setMetadataConsumer(IMetaDataConsumer consumer) {

        }

        @Override
        public void setVideoRendererFactory(IVideoRendererFactory factory) {

        }

        @Override
        public void setAudioRendererFactory(IAudioRendererFactory factory) {

        }

        @Override
        public void setPlaybackReadyListener(OnPlaybackReadyListener listener) {

        }

        @Override
        public void setVideoSizeListener(IVideoSizeListener listener) {

        }
    };

    void setSurfaceTextureHolder(SurfaceTextureHolder holder);
    SurfaceTexture getSurfaceTexture();
    void setMetadataConsumer(IMetaDataConsumer consumer);

    void setVideoRendererFactory(IVideoRendererFactory factory);

    void setAudioRendererFactory(IAudioRendererFactory factory);

    void setPlaybackReadyListener(OnPlaybackReadyListener listener);

    void setVideoSizeListener(IVideoSizeListener listener);
}
