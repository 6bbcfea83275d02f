/*
 * Builds a horizontal row in code: a 48 dp image, then a text view that takes the rest of the
 * width. setSnippet fills both from one segment. It sets colour, size, image and visibility on
 * every call, so a reused row keeps nothing from the segment it showed before.
 */
package com.evvalor.androideye.store;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalor.utilities.ScaleUnit;

/**
 * Shows one DescriptionSegment: its image, if it has one, then its HTML text.
 */
public class DescriptionRow extends LinearLayout {
  private final ImageView image;
  private final TextView text;
  private final int defaultTextColor;

  public DescriptionRow(Context context) {
    super(context);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    int padding = ScaleUnit.DP.toPixels(context, 4);
    setPadding(padding, padding, padding, padding);
    image = new ImageView(context);
    int imageSize = ScaleUnit.DP.toPixels(context, 48);
    LayoutParams imageParams = new LayoutParams(imageSize, imageSize);
    imageParams.rightMargin = padding * 2;
    addView(image, imageParams);
    text = new TextView(context);
    addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    // The text view's first colour is kept so that a segment with colour 0 can go back to it.
    defaultTextColor = text.getCurrentTextColor();
  }

  public void setSnippet(DescriptionSegment snippet) {
    // A null segment text is shown as empty.
    text.setText(Html.fromHtml(snippet.SegmentText == null ? "" : snippet.SegmentText));
    text.setTextColor(snippet.TextColor != 0 ? snippet.TextColor : defaultTextColor);
    // A size of 0 or below falls back to 14 sp. For example, TextSize 0 gives 14 sp and 18 gives
    // 18 sp.
    if (snippet.TextSize > 0) {
      text.setTextSize(TypedValue.COMPLEX_UNIT_SP, snippet.TextSize);
    } else {
      text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
    if (snippet.ImageResource != 0) {
      image.setImageResource(snippet.ImageResource);
      image.setVisibility(VISIBLE);
    } else {
      image.setImageDrawable(null);
      image.setVisibility(GONE);
    }
  }

  public CharSequence getText() {
    return text.getText();
  }
}
