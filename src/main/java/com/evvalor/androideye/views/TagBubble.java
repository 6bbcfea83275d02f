package com.evvalor.androideye.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ScaleUnit;

/**
 * One tag shown as a rounded label. A removable bubble shows a cross and is removed by a tap; a
 * clickable one picks its tag; a plain one only shows it.
 */
public class TagBubble extends AppCompatTextView {
	public enum BubbleStyle {
		PLAIN,
		REMOVABLE,
		CLICKABLE
	}

	private final String tag;
	private BubbleStyle style = BubbleStyle.PLAIN;

	public TagBubble(Context context, String tag) {
		super(context);
		this.tag = tag;
		int padding = ScaleUnit.DP.toPixels(context, 8);
		setPadding(padding, padding / 2, padding, padding / 2);
		setGravity(Gravity.CENTER_VERTICAL);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(ScaleUnit.DP.toPixels(context, 16));
		background.setColor(getResources().getColor(R.color.tag_bubble_background));
		setBackground(background);
		setTextColor(getResources().getColor(R.color.tag_bubble_text));
		setStyle(BubbleStyle.PLAIN);
	}

	public String getTagName() {
		return tag;
	}

	public BubbleStyle getStyle() {
		return style;
	}

	public void setStyle(BubbleStyle style) {
		this.style = style;
		setText(style == BubbleStyle.REMOVABLE ? tag + "  \u2715" : tag);
		setClickable(style != BubbleStyle.PLAIN);
	}
}
