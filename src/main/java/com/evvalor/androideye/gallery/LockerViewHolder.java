/*
 * Binds a locker row: the member count with a one-person or group icon, the video count, an owner
 * label shown only when the current account owns the locker, and a logo. The logo comes from the
 * locker's logo URL, otherwise from a local recording found under the locker's id, otherwise the
 * default drawable. Between onSelect and onDeselect, a content observer on the recordings URI
 * reloads the logo after each insert, delete or update. Those two calls must come in pairs so the
 * observer is registered once and removed again.
 */
package com.evvalor.androideye.gallery;

import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.evvalor.androideye.adapters.SectionCallbacks;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingChangeObserver;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

import java.util.List;

public class LockerViewHolder extends LockerHolderBase implements SectionCallbacks {
	private final TextView ownerLabel;

	/**
	 * A Handler built without a looper uses the constructing thread's looper, so change callbacks
	 * run on that thread.
	 */
	private final ContentObserver contentObserver = new RecordingChangeObserver(new Handler()) {
		@Override
		protected void onRecordingChanged(Long recordingId, String action) {
			// Any insert, delete or update of any recording reloads this logo; other actions are
			// ignored.
			switch (action) {
				case "insert":
				case "delete":
				case "update":
					loadLogo();
					break;
			}
		}
	};

	public LockerViewHolder(View view) {
		super(view);
		ownerLabel = (TextView) ViewUtils2.findChildView(view, R.id.ownerLabel);
	}

	@Override
	public void bind(Locker locker) {
		super.bind(locker);
		// Null members counts as 0; a count of exactly 1 gets the person icon, and 0 or 2 or more
		// get the group icon.
		int memberCount = Optional.fromNullable(locker.members).transform(List::size).or(0);
		subtitleLeft.setText(String.valueOf(memberCount));
		setLeftDrawable(subtitleLeft, memberCount == 1 ? R.drawable.ic_person_grey600_24dp : R.drawable.ic_group_white_24dp);
		subtitleRight.setText(String.valueOf(locker.videoCount));
		setLeftDrawable(subtitleRight, R.drawable.ic_filmstrip_grey600_24dp);
		// Visibility is set in both branches because holders are recycled between lockers.
		if (AccountInfo.isOwner(AccountSession.getInstance().getAccountInfo(), locker)) {
			ownerLabel.setVisibility(View.VISIBLE);
		} else {
			ownerLabel.setVisibility(View.GONE);
		}
		loadLogo();
	}

	private void loadLogo() {
		// Only load into a live activity context.
		if (!(getContext() instanceof Activity) || ((Activity) getContext()).isDestroyed()) {
			return;
		}
		Drawable defaultLogo = ContextCompat.getDrawable(getContext(), R.drawable.default_team_logo);
		// A logo URL wins over local recordings; the default logo shows while it loads.
		if (locker.logoImageUrl != null) {
			Glide.with(getContext())
				.load(locker.logoImageUrl)
				.placeholder(defaultLogo)
				.into(image);
		} else {
			// The locker's id is used as the recording's cloud id.
			Recording recording = RecordingStore.getRecordingByCloudId(locker.lockerId);
			if (recording != null) {
				recording.createImageRequest(itemView.getContext())
					.error(defaultLogo)
					.thumbnail(recording.createThumbnailRequest(getContext(), defaultLogo))
					.into(image);
			} else {
				// Clearing cancels any pending Glide load into this view, so an image from an
				// earlier locker cannot land after the default is set.
				Glide.clear(image);
				image.setImageDrawable(defaultLogo);
			}
		}
	}

	@Override
	public void onSelect() {
		// Descendant notification is on, so changes to URIs under the recordings URI also trigger
		// reloads.
		getContext().getContentResolver().registerContentObserver(
			LocalVideosProvider.RecordingUris.recordingsUri, true, contentObserver);
	}

	@Override
	public void onDeselect() {
		getContext().getContentResolver().unregisterContentObserver(contentObserver);
	}
}
