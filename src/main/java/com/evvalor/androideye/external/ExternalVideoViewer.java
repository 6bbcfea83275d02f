package com.evvalor.androideye.external;

import com.evvalor.androideye.playback.FullScreenPlaybackActivity;

/**
 * Plays a video that another app hands over (the intent's data), as the full-screen player does.
 */
public class ExternalVideoViewer extends FullScreenPlaybackActivity {
}
