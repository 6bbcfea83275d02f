package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Arrow extends Line {
  private static final long serialVersionUID = -8624343804804416945L;

  /**
   * Draws a line with a triangular head at (endX, endY). Secondary paint goes down first, with
   * primary over it.
   */
  static void drawArrow(
      Canvas canvas, double startX, double startY, double endX, double endY, Paint primaryPaint,
      Paint secondaryPaint
  ) {
    Path path = new Path();
    double dx = endX - startX;
    double dy = endY - startY;
    double hypotenuse = Math.sqrt(dx * dx + dy * dy);
    // The head is 2 × tipSize long and tipSize wide on each side. A 400 px line gives min(50, 30)
    // = 30 and an 80 px line gives 10. A zero-length line collapses every point onto the end.
    double tipSize = Math.min(hypotenuse / 8, 30);

    double shaftAngle = Math.atan2(dy, dx);
    // position to start drawing arrow base from, at end of line
    double baseX = endX - tipSize * 2 * Math.cos(shaftAngle);
    double baseY = endY - tipSize * 2 * Math.sin(shaftAngle);

    // position "above" base from which to draw line toward head of arrow
    double topAngle = shaftAngle - Math.PI / 2;
    double topX = baseX + tipSize * Math.cos(topAngle);
    double topY = baseY + tipSize * Math.sin(topAngle);

    // position "below" base from which to draw line toward head of arrow
    double bottomAngle = shaftAngle + Math.PI / 2;
    double bottomX = baseX + tipSize * Math.cos(bottomAngle);
    double bottomY = baseY + tipSize * Math.sin(bottomAngle);

    //draw from line start to arrow start, then to top of base,
    // then to tip, then to bottom of base, then back to the base
    path.moveTo((float) startX, (float) startY);
    path.lineTo((float) baseX, (float) baseY);
    path.lineTo((float) topX, (float) topY);
    path.lineTo((float) endX, (float) endY);
    path.lineTo((float) bottomX, (float) bottomY);
    path.lineTo((float) baseX, (float) baseY);
    canvas.drawPath(path, secondaryPaint);
    canvas.drawPath(path, primaryPaint);
  }

  @Override
  public void draw(
      Canvas canvas, DrawingObject object, int canvasWidth, int canvasHeight, long msOffset
  ) {
    TimeStampPoint lastStamp = getPointForTime(msOffset);
    TimeStampPoint currentStamp = findLatestPoint(msOffset);

    double startX = lastStamp.x * canvasWidth;
    double startY = lastStamp.y * canvasHeight;
    double endX = currentStamp.x * canvasWidth;
    double endY = currentStamp.y * canvasHeight;
    Paint foregroundPaint = scaleStrokePaint(primaryPaint, canvasWidth, canvasHeight);
    Paint backgroundPaint = scaleStrokePaint(secondaryPaint, canvasWidth, canvasHeight);
    drawArrow(canvas, (float) startX, (float) startY, (float) endX, (float) endY, foregroundPaint, backgroundPaint);
  }
}
