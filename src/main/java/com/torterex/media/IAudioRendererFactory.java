package com.torterex.media;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Single factory method whose result type is exoplayer's TrackRenderer.
 */
public interface IAudioRendererFactory {
  TrackRenderer createAudioRenderer();
}
