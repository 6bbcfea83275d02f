/*
 * Runs playback in a loop for as long as the renderer is running. While playing, each pass places
 * every track at the clock time plus that track's time offset, which play() sets to the track's
 * position when playback starts. It pauses the renderer when a marker is reached or no track
 * advanced. When not playing, it waits on its own monitor for up to 100 ms between checks.
 */
package com.evvalor.android.playback;

import com.evvalor.utilities.DebugLogger;

/**
 * Drives playback in continuous mode. Until the renderer is stopped, it either advances the
 * tracks while playing, or waits.
 */
public class RenderThread extends Thread {
    private final PlaybackRenderer renderer;

    public RenderThread(PlaybackRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Stops at the first marker crossed since playback started, in the current direction. With
     * rate > 0, offset 1000 and a marker at 1500, position 1600 sets the track to 1500. After the
     * pause, play() makes the offset 1500, so 1500 < 1500 fails and the marker is not hit again.
     */
    private boolean seekToMarker(TrackRenderer track, int rendererPosition) {
        for (Integer marker : track.getMarkers()) {
            if (renderer.getRate() > 0) {
                if (track.getTimeOffset() < marker && rendererPosition >= marker) {
                    track.setPosition(marker);
                    return true;
                }
            } else if (renderer.getRate() < 0) {
                if (track.getTimeOffset() > marker && rendererPosition <= marker) {
                    track.setPosition(marker);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void run() {
        while (renderer.isRunning()) {
            if (renderer.isPlaying()) {
                // Playback pauses unless some track advanced and no marker or range end stopped it.
                boolean pause = true;
                // Read once per pass; a replacement array from shutdownTracks or initialize is
                // seen on the next pass.
                TrackRenderer[] trackRenderers = renderer.getTrackRenderers();
                int trackIndex = 0;
                for (TrackRenderer track : trackRenderers) {
                    if (track != null) {
                        // For example, an offset of 2000 and a clock time of 500 give position
                        // 2500.
                        int rendererPosition = (int)renderer.getTime() + track.getTimeOffset();
                        if (seekToMarker(track, rendererPosition)) {
                            pause = true;
                            break;
                        } else if (renderer.getRate() < 0 && rendererPosition <= track.getRangeStart()) {
                            DebugLogger.logDebugIfEnabled(
                                    PlaybackRenderer.class, "Beginning Reached: %d", trackIndex);
                            track.seekTo(track.getRangeStart());
                            // Here and at the range end below, without looping the track stays at
                            // its bound and pause remains true unless another track advances. With
                            // looping, the pass ends at once and the next play() rewinds every
                            // track.
                            if (renderer.isLooping()) {
                                pause = true;
                                break;
                            }
                        } else if (renderer.getRate() > 0 && rendererPosition >= track.getRangeEnd()) {
                            DebugLogger.logDebugIfEnabled(
                                    PlaybackRenderer.class, "End Reached: %d [%d / %d]", trackIndex, rendererPosition, track.getRangeEnd());

                            track.setPosition(track.getRangeEnd());

                            if (renderer.isLooping()) {
                                pause = true;
                                break;
                            }
                        } else {
                            pause = false;
                            track.setPosition(rendererPosition);
                        }

                    }
                    // Used only in the log messages.
                    trackIndex++;
                }
                if (pause) {
                    renderer.pause();
                }
            } else {
                synchronized (this) {
                    try {
                        // Woken by play() or shutdownTracks(). The timeout covers a notify sent
                        // before this wait; no renderer method is called here, since play() and
                        // shutdownTracks() hold the renderer's lock when they take this one.
                        this.wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
