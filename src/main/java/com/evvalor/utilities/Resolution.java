package com.evvalor.utilities;

public class Resolution {

    public Resolution(final Integer width, final Integer height) {
        // toString falls back to "Resolution: WxH" only for a null label, so no label is
        // given here.
        this(width, height, null);
    }

    /**
     * A null width or height throws NullPointerException when unboxed into the int fields.
     */
    public Resolution(final Integer width, final Integer height, final String label) {
        this.width = width;
        this.height = height;
        this.label = label;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String toString() {
        return this.label == null
                ? String.format("Resolution: %dx%d", this.width, this.height)
                : this.label;
    }

    private final int width;
    private final int height;
    private final String label;
}
