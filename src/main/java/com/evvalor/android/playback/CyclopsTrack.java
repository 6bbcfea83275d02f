/*
 * Renders single frames of a file onto a Surface through a CyclopsRenderer. Every position change
 * goes through seek, which draws the requested frame and publishes its number on the inherited
 * position subject. The size, duration and timestamp getters fall back to 0 when no renderer
 * exists.
 */
package com.evvalor.android.playback;

import android.view.Surface;

import com.evvalor.android.video.CyclopsRenderer;
import com.evvalor.android.video.VideoFailedException;
import com.google.common.base.Preconditions;

public class CyclopsTrack extends Track {

    private CyclopsRenderer renderer;
    private Surface surface;

    public CyclopsTrack(String filePath, Surface surface, int position) {
        super();
        try {
            renderer = new CyclopsRenderer(filePath);
            this.surface = surface;
            setPosition(position);
        } catch (VideoFailedException e) {
            e.printStackTrace();
            // checkArgument(false, ...) always throws IllegalArgumentException, so a renderer
            // failure aborts construction.
            Preconditions.checkArgument(false, "WTF");
        }
    }

    @Override
    public int getWidth() {
        return renderer == null ? 0 : renderer.getWidth();
    }

    @Override
    public int getHeight() {
        return renderer == null ? 0 : renderer.getHeight();
    }

    @Override
    public int getDuration() {
        return renderer == null ? 0 : (int) renderer.getDuration();
    }

    @Override
    public boolean seek(int frame) {
        try {
            return surface != null && renderer != null && renderer.renderFrame(surface, frame);
        } finally {
            // Runs in finally, so the frame number is published even when no frame was drawn.
            publishPosition(frame);
        }
    }

    @Override
    public void setPosition(int frame) {
        seek(frame);
    }

    @Override
    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }

    @Override
    public long getTimestamp() {
        return renderer == null ? 0 : renderer.getTimestamp();
    }

}
