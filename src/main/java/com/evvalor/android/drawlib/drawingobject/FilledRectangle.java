/*
 * Draws a filled box: both paints switch to fill-and-stroke, and Rectangle.draw copies them
 * through scaleStrokePaint, so the closed box path is filled as well as outlined.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FilledRectangle extends Rectangle {
  private static final long serialVersionUID = 4230712379368567790L;

  @Override
  public void draw(final Canvas canvas, final DrawingObject prevObject, final int width,
      final int height, final long msOffset) {
    secondaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    primaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    super.draw(canvas, prevObject, width, height, msOffset);
  }

}
