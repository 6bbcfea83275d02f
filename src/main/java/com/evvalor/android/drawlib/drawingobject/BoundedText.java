/*
 * Draws a rectangle on a white filled backing and fits the object's "DrawingObjectInfoText"
 * property inside it at the largest tried text size that fits. draw fills the scaled bounds with
 * backgroundPaint, lets Rectangle draw the outline, then calls drawInfoText. drawInfoText insets
 * the bounds by twice the primary stroke width and passes the area to drawFittedText.
 * drawFittedText steps through sizes with StaticLayout and spreads the leftover space around the
 * text.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evvalor.utilities.DebugLogger;

import java.io.IOException;
import java.io.ObjectInputStream;

public class BoundedText extends Rectangle {
  private static final long serialVersionUID = 8964599384079449089L;

  protected transient Paint backgroundPaint;
  protected transient TextPaint textPaint = new TextPaint();

  public BoundedText() {
    super();
    this.backgroundPaint = new Paint();
    backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    backgroundPaint.setColor(Color.WHITE);
  }

  /**
   * Both paints are transient, so they are rebuilt after deserialization, with the same white fill
   * the constructor sets.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    this.backgroundPaint = new Paint();
    backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    backgroundPaint.setColor(Color.WHITE);
    this.textPaint = new TextPaint();
  }

  private void drawFittedText(
      Canvas canvas, String text, float x, float y, int width, int height) {
    float minTextSize = 5f;
    float maxTextSize = 200f;
    float checkSize = minTextSize;


    // Tries sizes 5, 10, 15 and so on below 200; the first size whose layout is taller than height
    // is stepped back by 5, so if 20 overflows, 15 is used, and if none overflows the loop ends at
    // 200.
    while (checkSize < maxTextSize) {
      textPaint.setTextSize(checkSize);
      StaticLayout tempLayout =
          new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

      int textHeight = tempLayout.getHeight();

      if (textHeight > height) {
        checkSize -= 5;
        break;
      }
      checkSize += 5;
    }

    // If even size 5 overflows, the step back gives 0 and nothing is drawn.
    if (checkSize <= 0f)
      return;

    // Onto final text size and layout
    textPaint.setTextSize(checkSize);
    StaticLayout layout =
        new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    // Leftover height is shared among the lines; e.g. 60 px spare over 3 lines gives 20 px of
    // extra spacing per line.
    float totalSpace = height - layout.getHeight();
    float spacingPerLine = (totalSpace / layout.getLineCount());
    float maxWidth = 0f;
    for (int i = 0; i < layout.getLineCount(); ++i) {
      float thisLineWidth = layout.getLineWidth(i);
      if (thisLineWidth > maxWidth)
        maxWidth = thisLineWidth;
    }

    float extraHorizontalSpacing = width - maxWidth;

    DebugLogger.logDebug(this, "Extra Horizontal Spacing: %.2f", extraHorizontalSpacing);

    // Shifting right by half the spare width centers the block of left-aligned lines.
    if (extraHorizontalSpacing > 0f)
      x = x + (extraHorizontalSpacing) / 2;

    // If we have extra vertical space and multiple lines, set that margin, otherwise center
    if (totalSpace > 0f) {
      // With several lines the spare height becomes extra line spacing; a single line is moved
      // down by half of it so it sits in the middle.
      if (layout.getLineCount() > 1)
        layout = new StaticLayout(
            text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, spacingPerLine,
            false);
      else
        y += totalSpace / 2;
    }

    // save and restore keep the translation from offsetting later drawing on the canvas.
    canvas.save();
    canvas.translate(x, y);
    layout.draw(canvas);
    canvas.restore();
  }

  protected void drawInfoText(Canvas canvas, RectF bounds) {
    this.textPaint.setColor(this.primaryPaint.getColor());
    this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    final float textPadding = primaryPaint.getStrokeWidth() * 2;
    // abs and min handle bounds whose left/right or top/bottom are swapped; a non-positive inset
    // width or height skips the text.
    final int width = (int) (Math.abs(bounds.width()) - textPadding * 2);
    final int height = (int) (Math.abs(bounds.height()) - textPadding * 2);
    final float x = Math.min(bounds.left, bounds.right) + textPadding;
    final float y = Math.min(bounds.top, bounds.bottom) + textPadding;
    final String text = this.getInfo().getProperty("DrawingObjectInfoText");

    if (text != null && width > 0 && height > 0)
      drawFittedText(canvas, text, x, y, width, height);
  }

  @Override
  public void draw(
      Canvas canvas, DrawingObject object, int canvasWidth, int canvasHeight, long msOffset
  ) {
    RectF bounds = getScaledBounds(msOffset, canvasWidth, canvasHeight);

    drawRectangle(canvas, bounds, backgroundPaint);
    super.draw(canvas, object, canvasWidth, canvasHeight, msOffset);
    drawInfoText(canvas, bounds);
  }
}
