/*
 * Factory contract that turns a sample source and the player controller into an audio
 * MediaCodecTrackRenderer.
 */
package com.torterex.media.player.contract;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.player.ExoPlayerController;

public interface IAudioRendererFactory {
    MediaCodecTrackRenderer createAudioRenderer(SampleSource audioSource, ExoPlayerController controller);
}
