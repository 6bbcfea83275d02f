/*
 * Immutable, parcelable snapshot of a zoom transform: x and y offsets as fractions of the view
 * size plus a scale. It has helpers to rescale about the center of the visible area and to turn
 * that area into a pixel Rect.
 */
package com.evvalor.android.drawlib.zoom;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class ZoomEvent implements Parcelable {
    public final float x;
    public final float y;
    public final float scale;

    public static final Parcelable.Creator<ZoomEvent> CREATOR
            = new Parcelable.Creator<ZoomEvent>() {
        public ZoomEvent createFromParcel(Parcel in) {
            return new ZoomEvent(in);
        }

        public ZoomEvent[] newArray(int size) {
            return new ZoomEvent[size];
        }
    };

    public ZoomEvent(float x, float y, float scale) {
        this.x = x;
        this.y = y;
        this.scale = scale;
    }

    /**
     * Unzoomed transform: no offset and scale 1.
     */
    public static final ZoomEvent IDENTITY = new ZoomEvent(0, 0, 1);

    public Rect toRect(float viewWidth, float viewHeight) {
        return toRectAt(viewWidth, viewHeight, viewWidth, viewHeight);
    }

    public ZoomEvent withScale(float scale) {
        // Limits the combined scale to 1..4 and moves the offsets so the visible center, at x +
        // 1/(2 * scale), stays put. Example: x 0 at scale 1 with withScale(2) gives x 0.25 at
        // scale 2.
        float newScale = Math.max(1, Math.min(4, this.scale * scale));

        float newX = this.x + (1 / (this.scale * 2)) - (1 / (newScale * 2));
        float newY = this.y + (1 / (this.scale * 2)) - (1 / (newScale * 2));
        return new ZoomEvent(newX, newY, newScale);
    }

    public Rect toRectAt(float viewWidth, float viewHeight, float canvasWidth, float canvasHeight) {
        Rect rect = new Rect();
        // Left and top are shifted by half the difference between view and canvas sizes, and the
        // width is viewWidth / scale. Example: view 1000, canvas 800, x 0.25 and scale 2 give left
        // 150 and right 650.
        rect.left = (int) ((viewWidth * x) - ((viewWidth - canvasWidth) / 2));
        rect.top = (int) ((viewHeight * y) - ((viewHeight - canvasHeight) / 2));
        rect.right = rect.left + (int) (viewWidth / scale);
        rect.bottom = rect.top + (int) (viewHeight / scale);

        return rect;
    }

    /**
     * Reads the fields in the same x, y, scale order that writeToParcel writes them.
     */
    private ZoomEvent(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.scale = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(scale);
    }

    @Override
    public String toString() {
        return String.format("ZoomEvent( x: %.2f y: %.2f scale: %.2f", x, y, scale);
    }
}
