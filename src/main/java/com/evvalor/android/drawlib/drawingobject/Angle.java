/*
 * Draws an angle measurement from two line segments: the segment of the object passed to draw and
 * the segment of this object. Both are read at a playback time in normalized 0..1 coordinates and
 * scaled to canvas pixels. When an end of one segment lies within a scale-dependent distance of an
 * end of the other, that end becomes the shared vertex. draw then builds the two legs, an arc and
 * a degree label through drawAngleArc and drawLabel, which share the RotationTracker state.
 * Otherwise the segments are drawn apart, with vertex handles on the other segment while this one
 * is incomplete.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Locale;

public class Angle extends Line {
  private static final long serialVersionUID = -2737146653409401656L;

  /**
   * Names which ends meet at the vertex, as matched in draw: P0 and P1 are the start and latest
   * point of the other object's segment, and P2 and P3 are those of this segment.
   */
  enum LockedVertex {
    Unlocked,
    Lock_P0_P2,
    Lock_P0_P3,
    Lock_P1_P2,
    Lock_P1_P3,
  }

  /**
   * Created in initPaints and only reset, not recreated, when the locked vertex changes, so
   * drawAngleArc and drawLabel need initPaints to have run first.
   */
  private transient RotationTracker geometry;

  private LockedVertex mLockedVertex = LockedVertex.Unlocked;

  private transient Paint fillPaint;
  private transient Paint textPaint;

  public Angle() {
    super();
  }

  @Override
  public boolean isValid() {
    return false;
  }

  @Override
  public void initPaints(Context context, int drawingMode, int primaryColor, float primaryLineWidth,
      int secondaryColor, float secondaryLineWidth, float scale) {
    super.initPaints(context, drawingMode, primaryColor, primaryLineWidth, secondaryColor, secondaryLineWidth, scale);

    geometry = new RotationTracker(context);

    this.textPaint = new Paint();
    // The text size is divided by scale here and rescaled per canvas in drawLabel through
    // scaleStrokeWidth.
    textPaint.setTextSize(
        context.getResources().getDimensionPixelSize(com.evvalor.android.drawlib.R.dimen.toolTextSize)
            / scale);
    textPaint.setColor(Color.WHITE);
    textPaint.setAntiAlias(true);

    this.fillPaint = new Paint();
    fillPaint.setColor(Color.BLACK);
    fillPaint.setStyle(Paint.Style.FILL);
    // Alpha 90 of 255 makes the label backing a translucent black.
    fillPaint.setAlpha(90);
  }

  private void drawAngleArc(
      Canvas canvas, LockedVertex lockVertex, double sx, double sy, double ex, double ey,
      double cx, double cy, int w, int h) {
    Paint secondaryPaint = scaleStrokePaint(this.secondaryPaint, w, h);
    Paint primaryPaint = scaleStrokePaint(this.primaryPaint, w, h);

    // The path runs from the far end of the first leg to the vertex and on to the far end of the
    // second leg.
    Path path = new Path();
    path.moveTo((float) sx, (float) sy);
    path.lineTo((float) ex, (float) ey);
    path.lineTo((float) cx, (float) cy);

    // The threshold is 15% of the mean canvas side divided by mScale; (w + h) / 2 is integer
    // division, so w=1000 and h=600 give 800 * 0.15 = 120 px at mScale 1.
    final double VERTEX_THRESHOLD = (((w + h) / 2) * 0.15f) / this.mScale;
    boolean drawLabel = false;

    // Measures the second leg from the vertex to its far end; if it is shorter than the threshold,
    // only the two legs are drawn, with no arc and no label.
    if (Math.hypot(cx - ex, cy - ey) >= VERTEX_THRESHOLD) {
      drawLabel = true;

      // Locking before the points are set lets the tracker reset when a different pair of ends
      // forms the vertex.
      lockVertex(lockVertex);
      this.geometry.setStartPoint((float) sx, (float) sy);
      this.geometry.setEndPoint((float) cx, (float) cy);
      // The vertex, passed in as ex and ey, becomes the tracker's center; sx, sy and cx, cy are
      // the far ends of the legs.
      this.geometry.setCenter((float) ex, (float) ey);

      double angLeg2ToAxis = this.geometry.getAngleToHorizontal();
      double start = angLeg2ToAxis;
      double sweep = this.geometry.getSignedAngle();
      RectF oval = this.geometry.getBounds();
      // The arc starts at the tracker's angle to the horizontal and sweeps by its signed angle, so
      // the side it is drawn on follows the tracker.
      path.addArc(oval, (float) start, (float) sweep);
    }

    // Secondary is drawn first so the primary stroke lies on top of it.
    canvas.drawPath(path, secondaryPaint);
    canvas.drawPath(path, primaryPaint);

    // drawLabel runs only after the tracker was fed in this call, because it reads the tracker's
    // center, radius and angle.
    if (drawLabel)
      drawLabel(canvas, w, h);
  }

  private void drawVertexHandles(
      Canvas canvas, double sx, double sy, double ex, double ey, int w, int h) {
    // The handle radius is 0.5% of the mean canvas side, e.g. 4 px for w=1000 and h=600.
    float CIRCLE_RADIUS = 0.005f * ((w + h) / 2);
    final Paint secondaryPaint = scaleStrokePaint(this.secondaryPaint, w, h);
    final Paint primaryPaint = scaleStrokePaint(this.primaryPaint, w, h);
    // Both paints use FILL_AND_STROKE so the handle circles come out solid.
    secondaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    primaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    // Mark the first vertex as a circle
    Path circle = new Path();
    circle.addCircle((float) sx, (float) sy, CIRCLE_RADIUS, Path.Direction.CW);

    // Connect the two vertices
    circle.moveTo((float) sx, (float) sy);
    circle.lineTo((float) ex, (float) ey);
    // Mark the second vertex as a circle
    circle.addCircle((float) ex, (float) ey, CIRCLE_RADIUS, Path.Direction.CW);
    canvas.drawPath(circle, secondaryPaint);
    canvas.drawPath(circle, primaryPaint);
  }

  /**
   * The tracker is reset only when the locked pair changes, so repeated frames with the same
   * vertex keep its state.
   */
  private void lockVertex(LockedVertex lockVertex) {
    if (this.mLockedVertex == lockVertex)
      return;

    this.geometry.reset();
    this.mLockedVertex = lockVertex;
  }

  @Override
  public void draw(
      Canvas canvas, DrawingObject object, int canvasWidth, int canvasHeight, long msOffset) {
    // Unless another Angle is visible at msOffset, the parent Line drawing is used instead.
    if (
        object == null ||
            !object.isVisibleAt(msOffset) ||
            !(object instanceof Angle))
    {
      super.draw(canvas, object, canvasWidth, canvasHeight, msOffset);
      return;
    }

    // p0 and p0End are the start and latest point of the other segment at msOffset; p1 and p1End
    // are those of this segment.
    final TimeStampPoint p0 = object.getPointForTime(msOffset);
    final TimeStampPoint p0End = object.findLatestPoint(msOffset);
    final TimeStampPoint p1 = this.getPointForTime(msOffset);
    final TimeStampPoint p1End = this.findLatestPoint(msOffset);

    double p0StartX = p0.x * canvasWidth;
    double p0StartY = p0.y * canvasHeight;
    double p0EndX = p0End.x * canvasWidth;
    double p0EndY = p0End.y * canvasHeight;
    double p1StartX = p1.x * canvasWidth;
    double p1StartY = p1.y * canvasHeight;
    double p1EndX = p1End.x * canvasWidth;
    double p1EndY = p1End.y * canvasHeight;

    // The snap distance is 0.1 divided by mScale in normalized units, not pixels; the first
    // matching pair in the order below wins.
    final double VERTEX_THRESHOLD = 0.1f / this.mScale;

    if (Math.hypot(p0.x - p1.x, p0.y - p1.y) < VERTEX_THRESHOLD) {
      // The argument order puts the other segment's far end first, the shared end as the vertex,
      // and this segment's far end last.
      drawAngleArc(canvas, LockedVertex.Lock_P0_P2, p0EndX, p0EndY, p0StartX, p0StartY, p1EndX, p1EndY, canvasWidth, canvasHeight);
      // Snap the matching point onto the shared vertex
      p1.x = p0.x;
      // Snapping happens after drawing, so this frame's arc already uses the other segment's end
      // as the vertex wherever this segment's end lies.
      p1.y = p0.y;
    } else if (Math.hypot(p0.x - p1End.x, p0.y - p1End.y) < VERTEX_THRESHOLD) {
      drawAngleArc(canvas, LockedVertex.Lock_P0_P3, p0EndX, p0EndY, p0StartX, p0StartY, p1StartX, p1StartY, canvasWidth, canvasHeight);
      // Snap the matching point onto the shared vertex
      p1End.x = p0.x;
      p1End.y = p0.y;
    } else if (Math.hypot(p0End.x - p1.x, p0End.y - p1.y) < VERTEX_THRESHOLD) {
      drawAngleArc(canvas, LockedVertex.Lock_P1_P2, p0StartX, p0StartY, p0EndX, p0EndY, p1EndX, p1EndY, canvasWidth, canvasHeight);
      // Snap the matching point onto the shared vertex
      p1.x = p0End.x;
      p1.y = p0End.y;
    } else if (Math.hypot(p0End.x - p1End.x, p0End.y - p1End.y) < VERTEX_THRESHOLD) {
      drawAngleArc(canvas, LockedVertex.Lock_P1_P3, p0StartX, p0StartY, p0EndX, p0EndY, p1StartX, p1StartY, canvasWidth, canvasHeight);
      // Snap the matching point onto the shared vertex
      p1End.x = p0End.x;
      p1End.y = p0End.y;
    } else {
      // No ends are close, so the lock is cleared and the next vertex found will reset the
      // tracker.
      lockVertex(LockedVertex.Unlocked);
      // Handles appear on the other segment only while isComplete() is false for this one.
      if (!this.isComplete())
        drawVertexHandles(canvas, p0StartX, p0StartY, p0EndX, p0EndY, canvasWidth, canvasHeight);

      drawLine(canvas, p1StartX, p1StartY, p1EndX, p1EndY, canvasWidth, canvasHeight);
    }
  }

  /**
   * Places a rounded text box holding the angle near the arc, then pulls it back inside the w by h
   * canvas; Locale.US fixes number formatting regardless of the device locale.
   */
  public void drawLabel(Canvas canvas, int w, int h) {
    Paint textPaint = scaleStrokePaint(this.textPaint, w, h);
    float textSize = scaleStrokeWidth(this.textPaint.getTextSize(), w, h);
    textPaint.setTextSize(textSize);

    String label =
        String.format(Locale.US, context.getString(com.evvalor.android.drawlib.R.string.angle_format),
            geometry.getAngle());
    float textWidth = textPaint.measureText(label);
    float textHeight = textPaint.getTextSize();

    float x, y;
    float cx = this.geometry.getCenter().x;
    float cy = this.geometry.getCenter().y;
    double angLeg2ToAxis = this.geometry.getAngleToHorizontal();
    float r = this.geometry.getRadius();
    // Angles under 120 degrees put the label just outside the arc at the start leg; wider ones put
    // it at twice the radius, 40 degrees off the start leg, with the sign set by getDirection().
    if (this.geometry.getAngle() < 120) {
      // Position on the edge of the angle arc
      double x_ = this.geometry.getCenter().x + r * Math.cos(Math.toRadians(angLeg2ToAxis));
      double y_ = this.geometry.getCenter().y + r * Math.sin(Math.toRadians(angLeg2ToAxis));

      // Position outside of the angle arc
      double diag = Math.hypot(textWidth, textHeight);
      // An offset of plus or minus 270 degrees is a quarter turn, so subtracting diag along it
      // moves the label by the text box diagonal at right angles to the start leg, on the side set
      // by getDirection().
      float axisOffset = (this.geometry.getDirection() == 1 ? -(180 + 90) : 180 + 90);
      double angle = angLeg2ToAxis + axisOffset;
      x = (float) (x_ - diag * Math.cos(Math.toRadians(angle)));
      y = (float) (y_ - diag * Math.sin(Math.toRadians(angle)));
    } else {
      float angleOffset = (
          this.geometry.getDirection() == 1 ?
              40
              : -40);
      x = (float) (cx + 2 * r * Math.cos(Math.toRadians(angLeg2ToAxis + angleOffset)));
      y = (float) (cy + 2 * r * Math.sin(Math.toRadians(angLeg2ToAxis + angleOffset)));
    }

    float padding = textPaint.getTextSize() / 3;

    // From here x and y act as the label's center and textWidth and textHeight as half sizes, so
    // each check compares a padded box edge with the canvas edge.
    textWidth /= 2;
    textHeight /= 2;
    // The checks run right then left and bottom then top, so on a canvas too small for the box the
    // left and top checks decide.
    if (x + padding + textWidth > w)
      x = w - (2 * textWidth) - padding;
    if (x - padding - textWidth < 0)
      x = (0) + padding + textWidth;
    if (y + padding + textHeight > h)
      y = h - (2 * textHeight) - padding;
    if (y - padding - textHeight < 0)
      y = (0) + padding + textHeight;

    RectF rect =
        new RectF(x - padding - textWidth, y - textHeight, x + padding + textWidth,
            y + padding + textHeight);

    canvas.drawRoundRect(rect, padding, padding, this.fillPaint);
    canvas.drawText(label, x - textWidth, y + textHeight, textPaint);
  }
}
