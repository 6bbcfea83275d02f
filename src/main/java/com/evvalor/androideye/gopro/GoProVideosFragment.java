/*
 * Shows the videos stored on a connected GoPro camera in a grid and starts downloads of the ones
 * the user selects. onCreateView builds the views and resolves the camera from the GUID in the
 * fragment arguments. onResume starts status updates, listens for disconnects and polls until the
 * camera controls are available, which triggers loadVideos. loadVideos fetches the media list on
 * an IO thread, and its callbacks update the list, spinner, refresh indicator and empty view on
 * the main thread. All Rx work shares one CompositeSubscription, which onPause clears so nothing
 * is delivered to a paused fragment.
 */
package com.evvalor.androideye.gopro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.GpMediaGateway;
import com.torterex.wsdk.domain.camera.operation.media.MediaResponse;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.evvalor.android.gopro.GoProDownloadService;
import com.evvalor.android.rx.RetryWithDelay;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.footage.RecordingLauncherActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.UriUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class GoProVideosFragment extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener, GoProAdapter.ItemsSelectionListener {
	private TextView emptyView;
	private FloatingActionButton cameraButton;
	private ProgressBar progressBar;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView videoList;

	protected GoProCamera camera;
	/**
	 * Holds every running Rx subscription. clear() is used rather than unsubscribe() so the same
	 * composite can accept new work after the next onResume.
	 */
	protected CompositeSubscription subscriptions = new CompositeSubscription();

	/**
	 * Token returned by startStatusUpdating in onResume and handed back to stopStatusUpdating in
	 * onPause.
	 */
	private String cameraGuid;
	private GoProAdapter mediaAdapter;
	protected CameraFacade cameraFacade;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gopro_videos_fragment, container, false);

		refreshLayout = ViewUtils2.findChildView(rootView, R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);

		videoList = ViewUtils2.findChildView(rootView, R.id.videoList);
		int numberOfColumns = getResources().getInteger(R.integer.gallery_grid_columns);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
		videoList.setLayoutManager(gridLayoutManager);
		videoList.setHasFixedSize(true);
		mediaAdapter = new GoProAdapter((AppCompatActivity) getActivity());
		mediaAdapter.setListener(this);
		videoList.setAdapter(mediaAdapter);

		progressBar = ViewUtils2.findChildView(rootView, R.id.loadingProgressBar);

		emptyView = ViewUtils2.findChildView(rootView, com.torterex.wsdk.R.id.empty);

		cameraButton = ViewUtils2.findChildView(rootView, R.id.cameraButton);
		cameraButton.setOnClickListener(this::onCameraButtonClick);

		Analytics.track(Events.GoPro.VIEW_VIDEOS);

		// Must run here, before onResume, because onResume and loadVideos use camera directly.
		// findCamera throws if the arguments lack the GoPro GUID.
		camera = findCamera();
		cameraFacade = new CameraFacade(getContext(), camera);

		return rootView;
	}

	private void onCameraButtonClick(View view) {
		launchRecorder();
	}

	@Override
	public void onResume() {
		super.onResume();

		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.getSupportActionBar().show();
		activity.getSupportActionBar().setTitle(R.string.import_from_gopro);

		// Shows the refresh indicator at once; onMediaListResult or showError turns it off when a
		// list request finishes.
		refreshLayout.setRefreshing(true);
		cameraGuid = camera.startStatusUpdating();
		// Registered here and unregistered in onPause, so the disconnect handler only runs while
		// the fragment is resumed.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(disconnectReceiver,
				new IntentFilter("gopro.intent.action.DISCONNECTED_ALL"));
		// Retry until the camera controls become available, then load the videos
		subscriptions.add(Async.fromCallable(this::checkControlsAvailable, Schedulers.io())
				.retryWhen(new RetryWithDelay(3, 500))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onControlsChanged, this::logControlsError));
	}

	/**
	 * The Boolean is always true, because checkControlsAvailable throws instead of returning
	 * false. The value is ignored and the list is loaded.
	 */
	private void onControlsChanged(Boolean controlsAvailable) {
		loadVideos();
	}

	private void logControlsError(Throwable error) {
		DebugLogger.logErrorWithThrowable(this, error, "Controls never available");
	}

	/**
	 * Throws rather than returning false so that a missing facade or unavailable controls counts
	 * as an error, which is what retryWhen reacts to.
	 */
	private boolean checkControlsAvailable() throws Exception {
		if (cameraFacade == null || !cameraFacade.isControlsAvailable()) {
			throw new Exception("Camera control is not available");
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		camera.stopStatusUpdating(cameraGuid);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(disconnectReceiver);
		// Unsubscribes the control polling and any pending media-list request, so their
		// main-thread callbacks cannot touch views after pause.
		subscriptions.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		subscriptions.clear();
	}

	@Override
	public void onRefresh() {
		loadVideos();
	}

	/**
	 * Opens the recorder in GoPro mode, forwarding the scan-record key and locker from this
	 * fragment's arguments, with the locker falling back to null. It does nothing when the
	 * fragment is detached.
	 */
	private void launchRecorder() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, RecordingLauncherActivity.class);
			intent.putExtra("com.evvalor.androideye.footage.CameraActivity.EXTRA_USE_GOPRO", true);
			intent.putExtra("com.evvalor.android.gopro.GoProGlobals.EXTRA_SCAN_RECORD_KEY",
					BundleUtils.getString(getArguments(), "com.evvalor.android.gopro.GoProGlobals.EXTRA_SCAN_RECORD_KEY"));
			intent.putExtra("com.evvalor.androideye.extra.LOCKER",
					BundleUtils.getParcelable(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null));
			startActivity(intent);
		}
	}

	@Override
	public void onItemsSelected(List<String> urls) {
		Activity activity = getActivity();
		if (activity != null) {
			for (String url : urls) {
				String finderName = UriUtils.fileNameWithoutExtension(url);
				Bundle analysisBundle = new Bundle();
				analysisBundle.putString("com.evvalor.androideye.extra.EXTRA_TITLE", finderName);
				analysisBundle.putStringArray("com.evvalor.androideye.extra.LOCKER_IDS",
						BundleUtils.getStringArray(getArguments(), "com.evvalor.androideye.extra.LOCKER_IDS"));

				final String fileName = String.format("%s.mp4", finderName);
				final File destinationFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
				Analytics.track(Events.GoPro.IMPORT_VIDEO);
				AndroidEyeApplication.getInstance().prepareForDownload();
				GoProDownloadService.startDownload(activity, Uri.parse(url), destinationFile.getPath(),
						"com.evvalor.androideye.MainNotificationChannel", analysisBundle);
			}
			ToastUtils.showShortResource(activity, R.string.gopro_starting_import);
			Analytics.track(Events.GoPro.IMPORT_VIDEOS, "Video Count", Integer.toString(urls.size()));
			activity.finish();
		}
	}

	/**
	 * Looks the camera up in the shared CameraCollection by the GUID from the arguments. A missing
	 * GUID throws IllegalArgumentException, which fails onCreateView.
	 */
	private GoProCamera findCamera() {
		String goproGuid = BundleUtils.getString(getArguments(), "com.evvalor.android.gopro.GoProGlobals.EXTRA_GOPRO_GUID");
		if (goproGuid != null) {
			return CameraCollection.getInstance().get(goproGuid);
		} else {
			throw new IllegalArgumentException("GoProVideosFragment Expecting to be given a GoProCamera#getGuid");
		}
	}

	/**
	 * Hides the empty view during the fetch and shows the spinner only when the grid is empty, so
	 * a refresh over existing items relies on the swipe indicator alone. Nothing is fetched when
	 * the fragment is detached.
	 */
	private void loadVideos() {
		updateEmptyView(true);
		if (mediaAdapter.getItemCount() == 0) {
			progressBar.setVisibility(View.VISIBLE);
		}
		FragmentActivity activity = getActivity();
		if (activity != null) {
			GpMediaGateway videoGateway = camera.getMediaGateway();
			subscriptions.add(Async.fromCallable(videoGateway::getMediaList, Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::onMediaListResult, this::onMediaListError));
		}
	}

	/**
	 * Keeps only videos and inserts each one at index 0, which reverses the camera's order: media
	 * [A video, B photo, C video] gives [C, A]. Items are added before updateEmptyView(false), so
	 * the empty check sees them. A failed command goes through showError, the same as a thrown
	 * error.
	 */
	private void onMediaListResult(CameraCommandResult<MediaResponse<GpCameraMedia>> commandResult) {
		if (commandResult.isSuccess()) {
			List<GpCameraMedia> mediaList = commandResult.getData().getMedia();
			List<String> videoUrls = new ArrayList<>();

			for (GpCameraMedia source : mediaList) {
				if (source.isVideo()) {
					videoUrls.add(0, "http://10.5.5.9:8080/videos/dcim/" + source.getHighResVideoPath());
				}
			}

			progressBar.setVisibility(View.INVISIBLE);
			mediaAdapter.addItems(videoUrls);
			updateEmptyView(false);
			refreshLayout.setRefreshing(false);
		} else {
			showError(commandResult.getErrorMessage());
		}
	}

	private void onMediaListError(Throwable throwable) {
		showError(throwable.getMessage());
	}

	/**
	 * Resets the spinner, refresh indicator and empty view as a success would, leaving current
	 * items in place. The message is only logged, tagged with GoProActivity.
	 */
	private void showError(String message) {
		progressBar.setVisibility(View.INVISIBLE);
		updateEmptyView(false);
		refreshLayout.setRefreshing(false);
		DebugLogger.logError(GoProActivity.class, "Failed to get videos %s", message);
	}

	/**
	 * A value of true for fetching always hides the view. Otherwise it shows only when the adapter
	 * is empty; for example, a fetch with no videos into an empty grid makes it VISIBLE.
	 */
	private void updateEmptyView(boolean fetching) {
		if (fetching || !mediaAdapter.isEmpty()) {
			emptyView.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When every GoPro connection drops, shows a toast and swaps this fragment for
	 * GoProSearchingFragment in fragment_frame.
	 */
	private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ToastUtils.showShortResource(context, R.string.lost_gopro_connection);
			Fragments.replaceFragment(getFragmentManager(), R.id.fragment_frame, new GoProSearchingFragment());
			Analytics.track(Events.GoPro.CONNECTION_LOST);
		}
	};
}
