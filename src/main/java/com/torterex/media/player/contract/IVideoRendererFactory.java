/*
 * Contract for building a video MediaCodecTrackRenderer from a sample source and the controller;
 * implementations throw CreateException when they cannot make one.
 */
package com.torterex.media.player.contract;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.torterex.common.Log;
import com.torterex.media.player.ExoPlayerController;

public interface IVideoRendererFactory {
    MediaCodecTrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController controller)
            throws CreateException;

    class CreateException extends Exception {
        public CreateException(String detailMessage) {
            super(detailMessage);
        }
    }

    IVideoRendererFactory EMPTY = new IVideoRendererFactory() {
        @Override
        public MediaCodecTrackRenderer createVideoRenderer(final SampleSource sampleSource, final ExoPlayerController controller) {
            Log.i(IVideoRendererFactory.class.getSimpleName(), "createVideoRenderer on EMPTY");
            // Callers handed EMPTY get null instead of a renderer, so they must check the result
            // before using it.
            return null;
        }
    };
}
