package com.torterex.media;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Single factory method whose result type is exoplayer's q.
 */
public interface IAudioRendererFactory {
  TrackRenderer createAudioRenderer();
}
