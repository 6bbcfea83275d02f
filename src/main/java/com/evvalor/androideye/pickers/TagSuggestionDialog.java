/*
 * Shows a list dialog of suggested tags, read from a cloud asset or else from a bundled gzip JSON
 * file and sorted by NUM_VIDEOS_DESC. The dialog lists the tag labels; on selection, a
 * SportIconAdapter built from the same labels gives the picked item's label. That label goes to
 * the nearest ancestor TagBubbles.TagBubblesListener, and the dialog closes. SportIconAdapter
 * pairs each label with a sport drawable, matched by name without regard to case.
 */
package com.evvalor.androideye.pickers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.assets.CloudAssetManager;
import com.evvalor.androideye.tag.TagAsset;
import com.evvalor.androideye.views.TagBubbles;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.ViewUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class TagSuggestionDialog extends DialogFragment {
	private SportIconAdapter adapter;

	/**
	 * A failure to open or parse is logged and gives an empty list, so the dialog shows no items;
	 * the stream is closed in every case.
	 */
	private static List<TagAsset> loadSuggestedTags(Context context) {
		List<TagAsset> result = new ArrayList<>();
		InputStream tagIn = null;
		try {
			tagIn = openTagStream(context);
			if (tagIn != null) {
				result.addAll(new ObjectMapper().readValue(tagIn, TagAsset.TagAssetList.class));
			}
		} catch (IOException e) {
			DebugLogger.logError(TagSuggestionDialog.class,
					"Failed to open gzip stream for local asset file (%s)", e.getClass());
		} finally {
			Checks.closeQuietly(tagIn);
		}

		DebugLogger.logDebugIfEnabled(TagSuggestionDialog.class, "Found %d suggested tags", result.size());
		// The sort happens after loading, so both sources come out in the same order.
		Collections.sort(result, TagAsset.NUM_VIDEOS_DESC);
		return result;
	}

	private static InputStream openTagStream(Context context) throws IOException {
		// The bundled gzip asset is opened, and can throw IOException, only when the cloud asset
		// does not open.
		InputStream cloudIn = CloudAssetManager.getInstance(context).openAsset("All Tags");
		return cloudIn != null ? cloudIn
				: new GZIPInputStream(context.getAssets().open("tagging/tags.json.gzi"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The tags are read synchronously each time the dialog is created.
		List<TagAsset> tags = loadSuggestedTags(getActivity());
		List<String> labels = new ArrayList<>();
		for (TagAsset tag : tags) {
			// Each tag's toString is its label, and the list order fixes the positions used in the
			// selection callback.
			labels.add(tag.toString());
		}
		adapter = new SportIconAdapter(getActivity(), labels);

		return new MaterialDialog.Builder(getActivity())
			.title(R.string.channel_picker_title)
			.items(labels)
			.itemsCallback(new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
					DebugLogger.logDebugIfEnabled(this,
							"Selected Item: %s [%d]", adapter.getItem(position), position);
					TagBubbles.TagBubblesListener listener = getTagBubbles();
					if (listener != null) {
						listener.onTagSelected(adapter.getItem(position).label);
					}

					// The dialog closes even when no listener is found.
					dismiss();
				}
			}).negativeText(R.string.cancel)
			.build();
	}

	private TagBubbles.TagBubblesListener getTagBubbles() {
		return Fragments.findAncestor(this, TagBubbles.TagBubblesListener.class);
	}

	public static class SportIconAdapter extends ArrayAdapter<SportItem> {
		/**
		 * The keys are localized strings read from the application instance when the class
		 * initializes; LinkedHashMap keeps this order, and iconFor returns the first match.
		 */
		public static final Map<String, Integer> SPORT_ICONS = new LinkedHashMap<String, Integer>() {
			{
				Context context = AndroidEyeApplication.getInstance();
				put(context.getString(R.string.onboarding_weightlifting),
						R.drawable.onboarding_sport_weightlifting);
				put(context.getString(R.string.onboarding_track),
						R.drawable.onboarding_sport_track);
				put(context.getString(R.string.onboarding_baseball),
						R.drawable.onboarding_sport_baseball);
				put(context.getString(R.string.onboarding_gymnastics),
						R.drawable.onboarding_sport_gymnastics);
				put(context.getString(R.string.onboarding_golf),
						R.drawable.onboarding_sport_golf);
				put(context.getString(R.string.onboarding_tennis),
						R.drawable.onboarding_sports_tennis);
				put(context.getString(R.string.onboarding_football),
						R.drawable.onboarding_sport_football);
				put(context.getString(R.string.onboarding_softball),
						R.drawable.onboarding_sport_softball);
				put(context.getString(R.string.onboarding_cheer),
						R.drawable.onboarding_sport_cheer);
			}
		};

		/**
		 * Compares the name with each key without regard to case; a null or unmatched name returns
		 * 0, which getView treats as "no icon".
		 */
		public static int iconFor(String sport) {
			if (sport != null) {
				for (Map.Entry<String, Integer> entry : SPORT_ICONS.entrySet()) {
					if (sport.toLowerCase().equals(entry.getKey().toLowerCase())) {
						return entry.getValue();
					}
				}
			}

			return 0;
		}

		public SportIconAdapter(Context context, Collection<String> items) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0);

			for (String item : items) {
				add(new SportItem(item, SportIconAdapter.iconFor(item)));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = convertView;
			// A recycled row is reused, so every field is set again below.
			if (result == null) {
				result = LayoutInflater.from(getContext()).inflate(
						R.layout.onboarding_profile_item, parent, false);
			}

			SportItem item = getItem(position);
			ImageView background = (ImageView) ViewUtils2.findChildView(result, R.id.background);

			// With no icon, the image is removed from the layout; otherwise Glide loads the
			// drawable over a grey placeholder.
			if (item.iconRes == 0) {
				background.setVisibility(View.GONE);
			} else {
				Glide.with(getContext())
					.load(Integer.valueOf(item.iconRes))
					.placeholder(R.color.text_dark_grey)
					.into(background);
				background.setVisibility(View.VISIBLE);
			}

			((TextView) result.findViewById(R.id.label)).setText(item.label);

			return result;
		}
	}

	/**
	 * An immutable pair of a label and its drawable resource, 0 meaning none.
	 */
	public static class SportItem {
		public final String label;
		public final int iconRes;

		public SportItem(String label, int iconRes) {
			this.label = label;
			this.iconRes = iconRes;
		}
	}
}
