package com.evvalor.android.drawlib.drawingobject;

import java.io.Serializable;

/**
 * A point of a drawing object, in normalized coordinates, at a time in milliseconds.
 */
public class TimeStampPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public long timeStamp;
    public double x;
    public double y;

    public TimeStampPoint(long timeStamp, double x, double y) {
        this.timeStamp = timeStamp;
        this.x = x;
        this.y = y;
    }
}
