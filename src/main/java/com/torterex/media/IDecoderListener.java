/*
 * Callbacks for a decoder's initialization with its name and timings, an initialization failure,
 * and MediaCodec crypto errors.
 */
package com.torterex.media;

import android.media.MediaCodec;

public interface IDecoderListener {
  void onDecoderInitialized(
      String decoderName,
      long initializedTimestampMs,
      long initializationDurationMs);

  void onDecoderInitializationError(Exception e);

  void onCryptoError(MediaCodec.CryptoException e);
}
