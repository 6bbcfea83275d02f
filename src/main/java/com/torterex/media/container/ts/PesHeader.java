/*
 * Holds one PES parse result; a pts of -1 means no timestamp was found.
 */
package com.torterex.media.container.ts;

public class PesHeader {
    public long pts;
    public int esStart;
    public int esSize;

    public PesHeader() {
        pts = -1;
    }

    public void reset() {
        pts = -1;
        esStart = 0;
        esSize = 0;
    }
}
