/*
 * Measures the angle swept around a center point from a start point to an end point, and derives a
 * radius for drawing an arc marker. Each setter lazily creates its PointF, stores the coordinates
 * and recomputes the angle. Nothing is computed until all three points exist. The first full
 * computation picks a rotation direction, and later updates keep that direction unless the angle
 * jumps by more than 270 degrees. reset drops the points and the direction, so the next complete
 * set of points picks a direction again.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evvalor.utilities.DensityUtils;

public class RotationTracker {

    public int getDirection() {
        return direction;
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(float centerX, float centerY) {
        if (center == null)
            center = new PointF();
        center.set(centerX, centerY);
        updateAngle();

    }

    public void setStartPoint(float startX, float startY) {
        if (startPoint == null)
            startPoint = new PointF();

        startPoint.set(startX, startY);
        updateAngle();
    }

    public void setEndPoint(float endX, float endY) {
        if (endPoint == null)
            endPoint = new PointF();

        endPoint.set(endX, endY);
        updateAngle();
    }

    public void reset() {
        center = null;
        startPoint = null;
        endPoint = null;
        direction = 0;
    }

    private Context context;
    private PointF center;
    private PointF startPoint;
    private PointF endPoint;
    private int direction = 0;

    private double angle = 0;
    private float radius = 0;

    public RotationTracker(Context context) {
        super();
        this.context = context;
    }

    /**
     * Requires the center and the start point to be set. The getters that follow make the same
     * assumption about their own points.
     */
    public double getStartDistance() {
        return Math.hypot(center.x - startPoint.x, center.y - startPoint.y);
    }

    public double getEndDistance() {
        return Math.hypot(center.x - endPoint.x, center.y - endPoint.y);
    }

    public double getAngle() {
        return angle;
    }

    private void updateAngle() {
        // Until all three points are known, the angle and radius keep their previous values.
        if (center == null || startPoint == null || endPoint == null) {
            return;
        }
        double a;
        // direction is 0 only after construction or reset. In that case it is fixed once from the
        // current points, choosing the smaller of the two sweeps.
        if (direction == 0) {
            updateDirection();
        }
        if (direction == 1) {
            a = angleBetween(center, endPoint, center, startPoint);
        } else {
            a = angleBetween(center, startPoint, center, endPoint);
        }

        // A jump over 270 degrees means the end point crossed the start ray, for example 10
        // becoming 350. The direction is then re-chosen so the smaller sweep, 10, is reported
        // instead of a near-full circle.
        if (Math.abs(a - angle) > 270) {
            updateDirection();
            if (direction == 1) {
                a = angleBetween(center, endPoint, center, startPoint);
            } else {
                a = angleBetween(center, startPoint, center, endPoint);
            }
        }

        angle = a;

        updateRadius();

    }

    /**
     * Below 60 degrees the radius is 90% of the shorter arm. From 60 to 120 degrees it blends
     * linearly toward 32dp, and at 120 degrees or more it is 32dp. Example: angle 90, 32dp equal
     * to 64px, shorter arm 222px gives a maxRadius of 200, so the radius is 64 + 136 * 0.5 = 132.
     */
    private void updateRadius() {
        final double r1 = getStartDistance(), r2 = getEndDistance();
        final float minRadius = DensityUtils.dpToPx(context, 32.0f);

        final float maxRadius = (float) Math.min(r1, r2) * 0.9f;
        radius = minRadius;
        if (angle < 60) {
            radius = maxRadius;
        } else if (angle < 120) {
            radius = (float) (minRadius + (maxRadius - minRadius) * (1 - (angle - 60) / 60));
        }

    }

    /**
     * With the center at (0,0), start at (1,0) and end at (0,1): a1 = -90 - 180 = -270, normalized
     * to 90; a2 = 180 - (-90) = 270. Since a2 is not less than a1, direction becomes 1 and the
     * angle is 90.
     */
    private void updateDirection() {
        final double a1 =
                angleBetween(center, endPoint, center, startPoint);
        final double a2 =
                angleBetween(center, startPoint, center, endPoint);

        if (a2 < a1) {
            direction = -1;
        } else {
            direction = 1;
        }
    }

    /**
     * Normalizes the raw difference of the two atan2 headings into the range [0, 360).
     */
    private double angleBetween(PointF a, PointF b, PointF c, PointF d) {
        double a1 = rawAngleBetween(a, b, c, d);

        if (a1 < 0.0)
            a1 += 360.0;

        return a1;
    }

    private double rawAngleBetween(PointF a, PointF b, PointF c, PointF d) {
        return Math.toDegrees(Math.atan2(a.y - b.y, a.x - b.x) -
                Math.atan2(c.y - d.y, c.x - d.x));
    }

    /**
     * The reference point lies on a ray pointing toward positive x from the center. The 200 offset
     * only sets that ray's direction; any positive offset gives the same angle.
     */
    public double getAngleToHorizontal() {
        return angleBetween(center, startPoint, center, new PointF(center.x + 200, center.y));
    }

    /**
     * Positive when direction is 1, negative when it is -1, and 0 before a direction has been
     * chosen.
     */
    public double getSignedAngle() {
        return direction * angle;
    }

    public float getRadius() {
        return radius;
    }

    public RectF getBounds() {
        return new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }
}
