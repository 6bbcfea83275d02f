/*
 * Draws a circle through the corners of the object's scaled bounds, centered on the box with a
 * radius of half its diagonal, secondary stroke first and primary on top.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.RectF;

public class Circle extends DrawingObject {
  private static final long serialVersionUID = 4431727592315142329L;

  @Override
  public void draw(
      Canvas canvas, DrawingObject object, int canvasWidth, int canvasHeight, long msOffset) {
    final RectF bounds =getScaledBounds(msOffset, canvasWidth, canvasHeight);
    // e.g. a 300 by 400 box has a 500 diagonal, so the radius is 250.
    float diagonal = (float)Math.hypot((bounds.right - bounds.left), (bounds.bottom - bounds.top));
    float radius = diagonal/2;
    float cX = bounds.centerX();
    float cY = bounds.centerY();
    canvas.drawCircle(cX, cY, radius, scaleStrokePaint(secondaryPaint,canvasWidth, canvasHeight));
    canvas.drawCircle(cX, cY, radius, scaleStrokePaint(primaryPaint,canvasWidth, canvasHeight));
  }
}
