package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class Text extends DrawingObject {

    private static final long serialVersionUID = 6122446350937694791L;

    @Override
    public void draw(Canvas canvas, final DrawingObject subObject, final int width, final int height, final long time) {

        final TimeStampPoint point = getPointForTime(time);
        final TimeStampPoint latestPoint = this.findLatestPoint(time);
        final float x = (float) (point.x * width);
        final float y = (float) (point.y * height);
        final double xLatestPoint = latestPoint.x;
        final double yLatestPoint = latestPoint.y;

        // The text size defaults to 20 when the property is absent.
        primaryPaint.setTextSize(mInfo.getFloatProperty("DrawingObjectInfoTextSize", 20f));
        String fontFile = mInfo.getProperty("DrawingObjectInfoFontFile", null);
        if (fontFile != null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontFile);
            if (tf != null) {
                primaryPaint.setTypeface(tf);
            }
        }
        final String text = mInfo.getProperty("DrawingObjectInfoText");
        final boolean isCentered = mInfo.getBooleanProperty("DrawingObjectInfoCenterText", false);
        // Centered text wraps from x=0, so the whole width is available. Left-aligned text wraps
        // from its own x, so lines end at the right edge.
        final List<String> lines = wrapText(text, isCentered ? 0.0f : x, width);
        final long deltaTime = time - getStartTime();

        // Fades in over the first 300 ms after the start time. For example, at 150 ms the factor
        // is 0.5 and the paint alpha is 255 - 127 = 128.
        if (deltaTime < 300) {
            // fade in text:
            final float transparency = (300 - deltaTime) / 300.0f;
            primaryPaint.setAlpha(255 - (int) (transparency * 255.0f));
        } else {
            primaryPaint.setAlpha(255);
        }

        int i = 0;
        for (String s : lines) {
            // y is the first line's baseline. Each later line is one text size lower.
            canvas.drawText(s, x + (isCentered ? (-primaryPaint.measureText(s) / 2.0f) : 0.0f), i++ * primaryPaint.getTextSize() + y, primaryPaint);
        }
    }

    /**
     * @param text  - incoming text to wrap
     * @param x     - x coord
     * @param width - width to wrap by
     * @return wrapped lines
     */
    public List<String> wrapText(final String text, final float x, final float width) {
        final List<String> lines = new ArrayList<String>();
        // text must be non-null. String.split drops trailing empty strings, so trailing newlines
        // add no lines. An empty paragraph yields no line in wrapLine, so blank lines are dropped.
        final String[] paragraphs = text.split("\n");
        final int count = paragraphs.length;
        for (int i = 0; i < count; i++) {
            lines.addAll(wrapLine(paragraphs[i], x, width));
        }
        return lines;
    }

    /**
     * @param text            - single paragraph
     * @param x               - x coordinate
     * @param availableWidth- available width in which to wrap the text
     * @return array list of lines
     */
    public List<String> wrapLine(final String text, final float x, final float availableWidth) {
        final List<String> lines = new ArrayList<String>();

        // split the paragraph into into tokens
        final String[] tokens = text.split(" ");

        String str = "";
        int l = tokens.length;
        for (int i = 0; i < l; ++i) {
            // append the token to the string, with a space if the string isn't empty
            final String candidate = (!str.equals("") ? str + " " : str) + tokens[i];
            // if the string is wider than the rect
            if ((x + primaryPaint.measureText(candidate)) > availableWidth) {
                // A token too wide on its own is not broken. It becomes a line of its own.
                if (str.equals("")) {
                    // a single token that can't fit is added as its own line
                    lines.add(candidate);
                    str = "";
                } else {
                    // add the current string as a line and start a new one with the
                    // current token
                    lines.add(str);
                    // The overflowing token starts the next line without being measured again.
                    str = tokens[i];
                }
            } else {
                str = candidate;
            }
        }
        if (!str.equals("")) {
            lines.add(str);
        }
        return lines;
    }


}
