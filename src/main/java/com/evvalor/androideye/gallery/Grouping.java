package com.evvalor.androideye.gallery;

import android.view.View;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * How the gallery splits its recordings into sections. NONE is the plain grid without headers;
 * the others put a header above each day, month or tag, with smaller cards that show only the
 * thumbnail.
 */
public enum Grouping {
	NONE,
	BY_DAY,
	BY_MONTH,
	BY_TAG;

	/**
	 * Recordings without tags are listed under this header when grouping by tag.
	 */
	public static final String UNTAGGED = "Untagged";

	/**
	 * Groups the recordings in their given order. A null key stands for "no header". With BY_TAG a
	 * recording is listed under each of its tags.
	 */
	public ListMultimap<String, RecordingContainer> group(Iterable<RecordingContainer> containers) {
		ListMultimap<String, RecordingContainer> sections = LinkedListMultimap.create();
		for (RecordingContainer container : containers) {
			Recording recording = container.getRecording();
			switch (this) {
				case BY_DAY:
					sections.put(format("EEEE, MMMM d, yyyy", recording), container);
					break;
				case BY_MONTH:
					sections.put(format("MMMM yyyy", recording), container);
					break;
				case BY_TAG:
					boolean tagged = false;
					for (String tag : recording.getTags()) {
						sections.put(tag, container);
						tagged = true;
					}
					if (!tagged) {
						sections.put(UNTAGGED, container);
					}
					break;
				default:
					sections.put(null, container);
					break;
			}
		}
		return sections;
	}

	private static String format(String pattern, Recording recording) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(recording.getTimeStamp()));
	}

	/**
	 * Full cards with title and menu in the plain grid; grouped grids show thumbnails only.
	 */
	public void applyTo(RecordingViewHolder holder) {
		holder.toolbar.setVisibility(this == NONE ? View.VISIBLE : View.GONE);
	}
}
