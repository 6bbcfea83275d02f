package com.evvalor.androideye.critique.tools;

/**
 * A drawing object whose look follows the position of the video it is drawn over. Whoever moves
 * the video (the analysis screen, a critique player, the exporter) hands each position on before
 * the object is drawn.
 */
public interface TimedTool
{
    /**
     * @param position The video position in milliseconds.
     */
    void setPlaybackPosition(int position);
}
