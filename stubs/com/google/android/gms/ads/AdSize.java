/*
 * Stands in for the Google Mobile Ads SDK (play-services-ads, not served): the size of a banner.
 */
package com.google.android.gms.ads;

/**
 * A banner size in dp; FULL_WIDTH / AUTO_HEIGHT follow the screen.
 */
public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
