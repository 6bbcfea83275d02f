package com.evvalor.androideye.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvalor.utilities.ScaleUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A row of tag bubbles. Bubbles added one by one (the active filter) are removable: a tap removes
 * the bubble and tells the listener. Bubbles set as a whole (the tags of a video) are plain until
 * restyled.
 */
public class TagBubbles extends LinearLayout {

	/**
	 * Told when the user removes or picks a tag through the bubbles.
	 */
	public interface TagBubblesListener {
		void onTagRemoved(String tag);

		/**
		 * Every bubble was removed at once.
		 */
		default void onBubblesCleared() {
		}

		/**
		 * A clickable bubble, or a suggested tag, was picked.
		 */
		default void onTagSelected(String tag) {
		}
	}

	private TagBubblesListener listener;

	public TagBubbles(Context context) {
		this(context, null);
	}

	public TagBubbles(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setListener(TagBubblesListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds a removable bubble; a tag already shown is not added twice.
	 */
	public void addBubble(String tag) {
		if (findBubble(tag) != null) {
			return;
		}
		TagBubble bubble = new TagBubble(getContext(), tag);
		bubble.setStyle(TagBubble.BubbleStyle.REMOVABLE);
		bubble.setOnClickListener(this::onBubbleClicked);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMarginEnd(ScaleUnit.DP.toPixels(getContext(), 4));
		addView(bubble, params);
	}

	public void removeBubble(String tag) {
		TagBubble bubble = findBubble(tag);
		if (bubble != null) {
			removeView(bubble);
		}
	}

	/**
	 * Replaces every bubble with plain bubbles for the given tags.
	 */
	public void setTags(Collection<String> tags) {
		removeAllViews();
		for (String tag : tags) {
			TagBubble bubble = new TagBubble(getContext(), tag);
			bubble.setOnClickListener(this::onBubbleClicked);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMarginEnd(ScaleUnit.DP.toPixels(getContext(), 4));
			addView(bubble, params);
		}
	}

	public List<String> getTags() {
		List<String> tags = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof TagBubble) {
				tags.add(((TagBubble) getChildAt(i)).getTagName());
			}
		}
		return tags;
	}

	public void clear() {
		removeAllViews();
		if (listener != null) {
			listener.onBubblesCleared();
		}
	}

	private TagBubble findBubble(String tag) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TagBubble && ((TagBubble) child).getTagName().equals(tag)) {
				return (TagBubble) child;
			}
		}
		return null;
	}

	private void onBubbleClicked(View view) {
		TagBubble bubble = (TagBubble) view;
		if (bubble.getStyle() == TagBubble.BubbleStyle.REMOVABLE) {
			removeView(bubble);
			if (listener != null) {
				listener.onTagRemoved(bubble.getTagName());
			}
		} else if (bubble.getStyle() == TagBubble.BubbleStyle.CLICKABLE && listener != null) {
			listener.onTagSelected(bubble.getTagName());
		}
	}
}
