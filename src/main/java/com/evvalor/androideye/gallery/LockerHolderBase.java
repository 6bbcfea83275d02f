/*
 * Looks up the shared row views once when the holder is built. bind stores the locker and shows
 * its name, and getLocker returns whatever was bound last, so code holding the row can reach its
 * locker. setLeftDrawable serves subclasses for the subtitle icons.
 */
package com.evvalor.androideye.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

/**
 * A locker row: its logo, its name and two subtitles that subclasses fill.
 */
public class LockerHolderBase extends RecyclerView.ViewHolder {
	public final ImageView image;
	public final TextView nameView;
	protected final TextView subtitleLeft;
	protected final TextView subtitleRight;
	protected Locker locker;

	public LockerHolderBase(View itemView) {
		super(itemView);
		// These are required lookups, so every layout used with this holder must contain all four
		// views.
		image = ViewUtils2.findRequiredChild(itemView, R.id.image);
		nameView = ViewUtils2.findRequiredChild(itemView, R.id.name);
		subtitleLeft = ViewUtils2.findRequiredChild(itemView, R.id.subtitleLeft);
		subtitleRight = ViewUtils2.findRequiredChild(itemView, R.id.subtitleRight);
	}

	public void bind(Locker locker) {
		// Kept for getLocker, which returns null before the first bind.
		this.locker = locker;
		nameView.setText(locker.name);
	}

	public Locker getLocker() {
		return locker;
	}

	protected Context getContext() {
		return itemView.getContext();
	}

	/**
	 * Puts the icon before the text.
	 */
	protected void setLeftDrawable(TextView view, int drawableRes) {
		// Uses the relative start side, so in right-to-left layouts the icon sits on the right;
		// the zeros leave the other sides empty.
		view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
	}
}
