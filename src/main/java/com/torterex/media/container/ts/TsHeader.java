package com.torterex.media.container.ts;

public class TsHeader {
    public boolean startIndicator;
    public int pid;
    public boolean adaptation;
    public boolean hasPes;
    public int continuityCounter;
    public int adaptationLength;
    /**
     * adaptationLength is set only when adaptation is true; otherwise it keeps its previous value.
     */
    public int pesSize; // number of elementary stream byte plus Pes Header
}
