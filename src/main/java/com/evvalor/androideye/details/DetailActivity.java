/*
 * Works out the recording to show from the launching intent, lays out its views, fills them, then
 * watches the recordings content tree so the screen stays current. onCreate first takes the
 * container extra; failing that it takes a recording extra and looks its container up by id. A
 * screen with neither, or whose recording no longer exists, closes before any view or observer is
 * set up. After that, every change under the recordings URI goes through refresh, which reads the
 * row again by id and either redraws the views or closes the screen. The observer is registered in
 * onCreate and dropped in onDestroy.
 */
package com.evvalor.androideye.details;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingMenuController;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.views.TagBubbles;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

/**
 * One recording: its thumbnail, title, date and tags, with the recording's menu in the action bar.
 * A tap on the thumbnail analyzes it. The screen follows changes to the recording (rename, tags)
 * and closes once it is deleted.
 */
public class DetailActivity extends AppCompatActivity {
    /**
     * Set once in onCreate. Past the early finish it is non-null and has a recording, which the
     * menu, the thumbnail tap and refresh all rely on.
     */
    private RecordingContainer container;
    private ImageView thumbnail;
    private TextView titleView;
    private TextView dateView;
    private TagBubbles tagBubbles;

    /**
     * Opens this screen for the recording from a notification; the action tells it why.
     */
    public static PendingIntent createPendingIntent(Context context, String action, RecordingContainer container) {
        // PendingIntents that differ only in their extras count as the same one, so
        // FLAG_UPDATE_CURRENT lets a later notification for the same recording and action replace
        // the extras of the earlier one.
        Intent intent = RecordingIntents.putRecordingContainer(new Intent(action, null, context, DetailActivity.class), container);
        // The recording id as request code keeps the intents of different recordings apart.
        return PendingIntent.getActivity(context, (int) container.getRecordingId(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The main-looper handler makes onChange, and so refresh and its view updates, run on the UI
     * thread, whatever thread sends the notification.
     */
    private final ContentObserver recordingObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // This runs for any change in the recordings tree, not just this recording, because
            // the observer covers the whole URI and its descendants.
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = RecordingIntents.getRecordingContainer(getIntent());
        if (container == null) {
            Recording recording = RecordingIntents.getRecordingFromIntent(getIntent());
            container = recording == null ? null : RecordingStore.getContainer(recording.getId());
        }
        // getRecording reads the store again for a container that came from a parcel, so a
        // recording deleted in the meantime gives null here.
        if (container == null || container.getRecording() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The views must be bound before show and before the observer is registered, because
        // refresh writes to them.
        thumbnail = ViewUtils2.findRequiredView(this, R.id.thumbnail);
        titleView = ViewUtils2.findRequiredView(this, R.id.title);
        dateView = ViewUtils2.findRequiredView(this, R.id.date);
        tagBubbles = ViewUtils2.findRequiredView(this, R.id.tags);
        thumbnail.setOnClickListener(v -> container.getMenuController(this).analyzeRecording());
        show(container.getRecording());
        // Registered last, after the views are bound; true also delivers changes to each
        // recording's own URI below this one.
        getContentResolver().registerContentObserver(LocalVideosProvider.RecordingUris.recordingsUri, true, recordingObserver);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(recordingObserver);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        RecordingMenuController controller = container.getMenuController(this);
        controller.populateMenu(menu);
        // This screen is the details.
        menu.removeItem(R.id.details);
        return true;
    }

    /**
     * Reads the recording again; closes the screen when it is gone.
     */
    private void refresh() {
        // The container keeps the recording it read first, so the current row is fetched straight
        // from the store by id.
        Recording current = RecordingStore.getRecordingById(container.getRecording().getId());
        if (current == null) {
            finish();
        } else {
            show(current);
        }
    }

    private void show(Recording recording) {
        setTitle(recording.getTitle());
        titleView.setText(recording.getTitle());
        // The timestamp is passed to DateUtils, which takes milliseconds since the epoch.
        dateView.setText(DateUtils.formatDateTime(this, recording.getTimeStamp(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
        tagBubbles.setTags(recording.getTags());
        recording.createImageRequest(this).into(thumbnail);
    }
}
