/*
 * Binds a video's share date, title and tags into the info row. The title falls back to a
 * formatted upload date when blank. Tags are shown sorted case-insensitively and are restyled as
 * clickable only when the channel-tags preference is on.
 */
package com.evvalor.androideye.remote;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.androideye.views.TagBubble;
import com.evvalor.androideye.views.TagBubbles;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DateFormatter;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ViewUtils2;

import java.util.Set;
import java.util.TreeSet;

public class VideoInfoViewHolder extends RecyclerView.ViewHolder {
	public final TextView titleText;
	public final TagBubbles tagBubbles;
	public final TextView dateText;

	public VideoInfoViewHolder(View view) {
		super(view);
		tagBubbles = (TagBubbles) ViewUtils2.findRequiredChild(view, R.id.tags);
		titleText = (TextView) ViewUtils2.findRequiredChild(view, R.id.titleText);
		dateText = (TextView) ViewUtils2.findRequiredChild(view, R.id.shareDateText);
	}

	public void bind(VideoItem video) {
		dateText.setText(DateFormatter.formatShareDate(video.UploadDateTime));

		// The date view is made visible on every bind, so a recycled holder never keeps an earlier
		// hidden state.
		dateText.setVisibility(View.VISIBLE);
		// A blank title, empty or only whitespace, is replaced by a title formatted from the
		// upload date.
		if (StringUtils.isBlank(video.Title)) {
			titleText.setText(DateFormatter.formatTitle(video.UploadDateTime));
		} else {
			titleText.setText(StringUtils.stripHtmlKeepAmp(video.Title));
		}

		setTags(video);
	}

	private void setTags(VideoItem video) {
		// The case-insensitive TreeSet sorts tags and drops ones differing only in case. For
		// example, "Sprint", "sprint", "Hurdles" becomes "Hurdles", "Sprint", with the first
		// spelling kept.
		Set<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		tags.addAll(video.getTags());
		tagBubbles.setTags(tags);

		// Restyling runs after setTags so it reaches the bubble children that call just produced;
		// only children that are TagBubble are changed.
		if (PreferenceKeys.CritiqueKeys.ENABLE_CHANNEL_TAGS.loadValue()) {
			tagBubbles.setEnabled(true);
			for (int i = 0; i < tagBubbles.getChildCount(); i++) {
				View childAt = tagBubbles.getChildAt(i);
				if (childAt instanceof TagBubble) {
					((TagBubble) childAt).setStyle(TagBubble.BubbleStyle.CLICKABLE);
				}
			}
		}
	}
}
