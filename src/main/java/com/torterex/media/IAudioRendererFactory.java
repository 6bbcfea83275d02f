package com.torterex.media;

import com.google.android.exoplayer.q;

/**
 * Single factory method whose result type is exoplayer's q.
 */
public interface IAudioRendererFactory {
  q createAudioRenderer();
}
