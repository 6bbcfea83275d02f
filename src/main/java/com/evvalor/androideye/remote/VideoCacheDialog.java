/*
 * Shows a horizontal progress dialog while one or more videos are imported into local storage,
 * then opens them for analysis. The videos travel in the fragment arguments. On first creation,
 * each video without a local cache starts importing, and the per-video progress streams are
 * combined into the bar. A content observer, registered from onResume to onPause, watches
 * recording changes. Once every video has a local cache, it hands them to the analyze screen and
 * dismisses. An error in the progress stream dismisses the dialog; for insufficient space, each
 * video is first saved to its locker.
 */
package com.evvalor.androideye.remote;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.evvalor.android.rx.NumberUtils;
import com.evvalor.androideye.Caches;
import com.evvalor.androideye.LogHelper;
import com.evvalor.androideye.Holders;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.RxFunctions;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.critique.source.RecordingSource;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingChangeObserver;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.encoder.importer.InsufficientSpaceException;
import com.evvalor.apps.coachseye.free.R;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows a progress dialog to display video importing and caching to local storage.
 *
 */
public class VideoCacheDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Holds the progress subscription so onDestroyView can stop updates to a dialog whose view is
	 * gone.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	public static VideoCacheDialog newInstance(VideoItem video) {
		return newInstance(Collections.singleton(video));
	}

	/**
	 * True when at least one video has no local cache; an empty collection gives false, because
	 * anyMatch finds nothing.
	 */
	public static boolean needsCaching(Collection<VideoItem> videos) {
		return FluentIterable.from(videos)
				.transform(VideoItem::getLocalCache)
				.anyMatch(Predicates.<LockerRecording>isNull());
	}

	/**
	 * The videos go into the arguments so they survive the fragment being recreated.
	 */
	public static VideoCacheDialog newInstance(Collection<VideoItem> videos) {
		VideoCacheDialog dialog = new VideoCacheDialog();
		Bundle args = new Bundle();
		RecordingIntents.putVideoItems(args, videos);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getString(R.string.caching_team_video));
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
		// The scale is 0 to 100, matching updateProgress, which multiplies the combined fraction
		// by 100.
		pd.setMax(100);

		// Start importing videos if necessary. This will only happen the first time the
		// dialog is shown.
		final List<VideoItem> videos = RecordingIntents.getVideoItems(getArguments());
		// A non-null savedInstanceState means the fragment was recreated, so imports were already
		// started the first time and must not be started again.
		if (savedInstanceState == null) {
			for (VideoItem video : videos) {
				if (video.getLocalCache() == null) {
					video.importVideo(getActivity());
				}
			}
		}

		// Create a progress source for importing / caching each video and calculate the average
		final FluentIterable<Observable<Float>> progressSources = FluentIterable.from(videos)
				.transform(VideoCacheDialog::getVideoId)
				.transform(Caches.Progress::forVideoId);

		// combineLatest emits only after every source has emitted at least once, then again on
		// each update, reduced by NumberUtils.average. For example, averaging 0.5 and 1.0 gives
		// 0.75, which shows as 75. Results are moved to the main thread before touching the
		// dialog.
		subscriptions.add(
				Observable.combineLatest(progressSources, NumberUtils::average)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(f -> updateProgress(pd, f),
								e -> handleCacheError(videos, e))
		);

		return pd;
	}

	private static String getVideoId(VideoItem v) {
		return v.Id;
	}

	private static void updateProgress(ProgressDialog pd, Float progress) {
		// The cast truncates, so 0.999 shows as 99, not 100.
		pd.setProgress((int) (progress * 100));
	}

	/**
	 * Any error ends with the dialog dismissed; only InsufficientSpaceException also triggers the
	 * locker save.
	 */
	private void handleCacheError(List<VideoItem> videos, Throwable e) {
		if (e instanceof InsufficientSpaceException) {
			RxFunctions.forEachItem(videos, this::saveToLocker);
		}

		getDialog().dismiss();
	}

	/**
	 * Finds the locker recording by locker id and video id, then prepares and executes it with the
	 * current activity.
	 */
	private void saveToLocker(VideoItem video) {
		RecordingStore.findLockerRecording(video.getLockerId(), video.Id)
				.prepare()
				.execute(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// clear, unlike unsubscribe, leaves the CompositeSubscription usable, so a recreated view
		// can add a new subscription to it.
		subscriptions.clear();
	}

	/**
	 * new Handler() binds to the looper of the thread constructing the fragment, and change
	 * callbacks are delivered there.
	 */
	private final RecordingChangeObserver contentObserver = new RecordingChangeObserver(new Handler()) {
		// Ensures only the first notification that finds every cache present opens analysis; later
		// notifications that arrive before unregistration are ignored.
		private boolean handled = false;

		@Override
		protected void onRecordingChanged(Long recordingId, String action) {
			if (!handled) {
				// The recording id and action are not used. Each notification reads the video list
				// from the arguments again and checks every item's local cache.
				FluentIterable<LockerRecording> lockers = FluentIterable.from(RecordingIntents.getVideoItems(getArguments()))
						.transform(VideoItem::getLocalCache);
				if (lockers.allMatch(Predicates.<LockerRecording>notNull())) {
					// Inside the analyze screen the recordings are handed over directly;
					// otherwise the analyze screen is started with them
					if (getActivity() instanceof AnalyzeActivity) {
						((AnalyzeActivity) getActivity()).setWaitingForVideos(false);
						((AnalyzeActivity) getActivity()).loadSources(0, null, lockers
								.transform(RecordingSource::new).toArray(RecordingSource.class));
					} else {
						startActivity(AnalyzeActivity.createIntent(getActivity(), lockers
								.toArray(LockerRecording.class)));
						com.evvalor.androideye.Holders.EmptyHolder empty = new Holders.EmptyHolder();
						LogHelper.logError(empty);
					}
					handled = true;
					dismiss();
				}
			}
		}
	};

	/**
	 * notifyForDescendants is true, so a change to any URI under recordingsUri reaches the
	 * observer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Context context = getContext();
		if (context != null) {
			context.getContentResolver().registerContentObserver(LocalVideosProvider.RecordingUris.recordingsUri, true, contentObserver);
		}
	}

	/**
	 * The observer is unregistered while paused, so changes during that time are not seen; the
	 * check runs again only on a later change after resuming.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Context context = getContext();
		if (context != null) {
			context.getContentResolver().unregisterContentObserver(contentObserver);
		}
	}

	/**
	 * This button only dismisses; this code does not cancel imports that were already started.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismiss();
	}
}
