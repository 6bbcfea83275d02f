/*
 * Reads a VideoItem from the intent and closes at once if there is none. Otherwise it inflates
 * three rows into one container: the poster, the info row and the keep-offline switch, each bound
 * through its own holder. A view is recorded in ExploreHistory and analytics only on first
 * creation. The switch, the poster tap and the menu items lead to saveOffline, play, importVideo
 * and the report dialog.
 */
package com.evvalor.androideye.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

/**
 * The details of a cloud video: its poster (tap to play it here), views and likes, title, date and
 * tags, a switch that keeps a copy on this device, and menu items to import it into the app and
 * to report it.
 */
public class RemoteDetailsActivity extends AppCompatActivity {
    /**
     * The source name is used only as a property of the analytics view event.
     */
    public static final String EXTRA_SOURCE = "com.evvalor.androideye.extra.REMOTE_SOURCE";

    private VideoItem video;
    private VideoItemViewHolder videoHolder;
    private VideoInfoViewHolder infoHolder;
    private ToggleViewHolder offlineHolder;
    private ExploreHistory history;

    public static Intent createIntent(Context context, VideoItem video, String sourceName) {
        Intent intent = new Intent(context, RemoteDetailsActivity.class);
        RecordingIntents.putVideoItem(intent, video);
        return intent.putExtra(EXTRA_SOURCE, sourceName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this returns early, no layout is set and the holders stay null; onResume checks for
        // that.
        video = RecordingIntents.getVideoItem(getIntent().getExtras());
        if (video == null) {
            finish();
            return;
        }
        setContentView(R.layout.remote_details);
        // The action bar can be missing, depending on the theme.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(video.getTitleOrTimeStamp());
        }
        ViewGroup content = ViewUtils2.findRequiredView(this, R.id.remote_details_content);
        LayoutInflater inflater = LayoutInflater.from(this);

        View videoView = inflater.inflate(R.layout.remote_video_item, content, false);
        content.addView(videoView);
        videoHolder = new VideoItemViewHolder(videoView);
        videoHolder.bind(video);
        videoHolder.posterView.setOnClickListener(v -> play());

        View infoView = inflater.inflate(R.layout.remote_video_info, content, false);
        content.addView(infoView);
        infoHolder = new VideoInfoViewHolder(infoView);
        infoHolder.bind(video);

        View offlineView = inflater.inflate(R.layout.remote_toggle_item, content, false);
        content.addView(offlineView);
        offlineHolder = new ToggleViewHolder(offlineView);
        offlineHolder.setTitleAndSubtitle(R.string.remote_details_save_offline, R.string.remote_details_save_offline_summary);
        offlineHolder.setLoading(false);
        // Acts only when the switch turns on and no local copy exists yet, so turning it off does
        // nothing. The setChecked calls in onResume and saveOffline also start no save.
        offlineHolder.toggleSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (checked && video.getLocalCache() == null) {
                saveOffline();
            }
        });

        history = new ExploreHistory(this);
        // Skipped when the activity is recreated, so a rotation doesn't count as a second view.
        if (savedInstanceState == null) {
            history.insertEvent(video.Url, System.currentTimeMillis(), ExploreHistory.EventType.VIEW);
            // String.valueOf sends "null" when the intent has no source.
            Analytics.track(Events.RemoteVideo.VIEWED, "Video ID", video.Id, "Source",
                    String.valueOf(getIntent().getStringExtra(EXTRA_SOURCE)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (offlineHolder != null) {
            // Brings the switch back in line with whether a local copy exists each time the
            // activity comes to the front.
            offlineHolder.toggleSwitch.setChecked(video.getLocalCache() != null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remote_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.remote_import) {
            importVideo();
            return true;
        } else if (item.getItemId() == R.id.remote_report) {
            new ReportVideoDialog().show(getFragmentManager(), "report");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public VideoItem getVideo() {
        return video;
    }

    /**
     * Plays the video in place of its poster.
     */
    public void play() {
        // A video without a content URI can't play, and the tap is ignored.
        if (video.getContentUri() == null) {
            return;
        }
        FrameLayout container = videoHolder.videoContainer;
        VideoView player = new VideoView(this);
        // Clearing first keeps repeated taps from stacking players in the container.
        container.removeAllViews();
        container.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        videoHolder.setStatsVisible(false);
        player.setOnErrorListener((mp, what, extra) -> {
            ToastUtils.showLongResource(this, R.string.video_playback_failed);
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and doesn't report completion; the toast is the only feedback.
            return true;
        });
        player.setVideoURI(video.getContentUri());
        player.start();
    }

    /**
     * Imports the video into the app's videos, when its owner allows it.
     */
    public void importVideo() {
        // When the owner doesn't allow importing, the blocked dialog is shown instead, and nothing
        // is tracked.
        if (!video.CanImport) {
            new ImportBlockedDialog().show(getSupportFragmentManager(), "import_blocked");
            return;
        }
        Analytics.track(Events.RemoteVideo.IMPORTED, "Video ID", video.Id);
        ToastUtils.showShortResource(this, R.string.remote_details_importing);
        video.importVideo(this);
    }

    /**
     * Keeps a copy of the video on this device, showing the progress.
     */
    public void saveOffline() {
        if (!video.CanImport) {
            // Sets the switch back off; the change listener ignores unchecking, so no save starts.
            offlineHolder.toggleSwitch.setChecked(false);
            new ImportBlockedDialog().show(getSupportFragmentManager(), "import_blocked");
            return;
        }
        VideoCacheDialog.newInstance(video).show(getSupportFragmentManager(), "cache");
    }

    /**
     * The user confirmed the report: it is recorded, and the user thanked.
     */
    public void reportVideo() {
        // Runs only after the user confirms the report; here it just tracks the event and shows a
        // toast.
        Analytics.track(Events.RemoteVideo.REPORTED, "Video ID", video.Id);
        ToastUtils.showShortResource(this, R.string.remote_details_reported);
    }
}
