package com.evvalor.androideye.critique;

import com.evvalor.android.video.SimpleVideoPlayer;

import java.util.Locale;

/**
 * One change of a track's video playback during a critique: at critique time {@link #time} the
 * video of {@link #track} started playing (type 1) at {@link #rate}, stopped (2) or jumped (4) to
 * the video position {@link #footageTimestamp}.
 */
public class PlaybackEvent extends CritiqueItem
{
    /**
     * 1 plays from footageTimestamp on, any other type holds the frame at footageTimestamp.
     */
    public int eventType;

    /**
     * The video position in milliseconds.
     */
    public long footageTimestamp;

    /**
     * The playback speed while a type 1 event lasts; 1 is normal speed.
     */
    public double rate = 1.0;

    /**
     * The path of the video the event happened in; not stored with the critique.
     */
    public String source;

    public PlaybackEvent()
    {
    }

    /**
     * @param time The critique time of the event.
     * @param track The track whose video changed.
     * @param eventType The kind of change.
     * @param footageTimestamp The video position.
     * @param source The path of the video.
     */
    public PlaybackEvent(long time, int track, int eventType, long footageTimestamp, String source)
    {
        this.time = time;
        this.track = track;
        this.eventType = eventType;
        this.footageTimestamp = footageTimestamp;
        this.source = source;
    }

    /**
     * The video position this event shows at the given critique time.
     */
    public long positionAt(long critiqueTime)
    {
        if (eventType != SimpleVideoPlayer.EVENT_START)
        {
            return footageTimestamp;
        }
        return footageTimestamp + (long) (Math.max(critiqueTime - time, 0) * rate);
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "PlaybackEvent(time: %d track: %d type: %d position: %d rate: %.2f)",
            time, track, eventType, footageTimestamp, rate);
    }
}
