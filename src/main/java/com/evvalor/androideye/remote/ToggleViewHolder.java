/*
 * Row holder for a labelled switch with a progress indicator. setLoading disables the switch while
 * the spinner shows. setTitleAndSubtitle renders two string resources as a two-line label with the
 * second line styled smaller.
 */
package com.evvalor.androideye.remote;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

public class ToggleViewHolder extends RecyclerView.ViewHolder {
	public final TextView labelText;
	public final ProgressBar progressBar;
	public final Switch toggleSwitch;

	public ToggleViewHolder(View itemView) {
		super(itemView);
		labelText = (TextView) ViewUtils2.findChildView(itemView, R.id.label);
		progressBar = (ProgressBar) ViewUtils2.findChildView(itemView, R.id.progress);
		toggleSwitch = (Switch) ViewUtils2.findChildView(itemView, R.id.toggle);
	}

	public void setLoading(boolean loading) {
		toggleSwitch.setEnabled(!loading);
		// INVISIBLE instead of GONE keeps the bar's space, so the row layout does not shift when
		// loading starts or stops.
		progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTitleAndSubtitle(int title, int subtitle) {
		SpannableStringBuilder builder = new SpannableStringBuilder(getText(title));
		builder.append('\n');
		CharSequence subtitleText = getText(subtitle);
		builder.append(subtitleText);
		// The span covers only the subtitle. For example, title "Sync" (4 chars) plus '\n' gives
		// length 5; appending "On" gives 7; the span then runs from 7-2=5 to 7.
		builder.setSpan(
				new TextAppearanceSpan(itemView.getContext(), R.style.TextAppearance_Small_Secondary),
				builder.length() - subtitleText.length(),
				builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		labelText.setText(builder);
	}

	/**
	 * getText rather than getString keeps any styling in the string resource.
	 */
	private CharSequence getText(int stringRes) {
		return itemView.getContext().getText(stringRes);
	}
}
