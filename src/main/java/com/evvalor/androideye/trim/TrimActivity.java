/*
 * Lets the user mark an in point and an out point on a video, in milliseconds taken from the
 * VideoScrubberFragment's position, and then export that range. The two setters keep the markers
 * ordered by clearing the other marker when they cross. They also mirror each value into its label
 * and into the scrub wheel loop, then refresh the help text and the menu, whose Go item shows only
 * when both markers are set. Go starts a TrimExportTask whose subscription is held until the
 * activity is destroyed, and the markers survive recreation through the saved state bundle.
 */
package com.evvalor.androideye.trim;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvalor.android.fragments.VideoScrubberFragment;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DateFormatter;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.ScrubWheel;

import rx.subscriptions.CompositeSubscription;

public class TrimActivity extends AppCompatActivity implements ScrubWheel.ScrubWheelChangeListener {
  /**
   * The in marker position in milliseconds.
   */
  private Integer inMarker; // in MS
  private Integer outMarker; // in MS
  private TextView positionText;
  private TrimExportTask exportTask;
  private final CompositeSubscription subscriptions = new CompositeSubscription();

  private int getScrubberPosition() {
    return getScrubber().getCurrentPosition();
  }

  private String formatTime(Integer ms) {
    if (ms == null) {
      return "";
    }
    return DateFormatter.formatMillis(ms);
  }

  /**
   * invalidateOptionsMenu makes onCreateOptionsMenu run again, which is how Go appears or hides as
   * the markers change.
   */
  private void updateHelpText() {
    invalidateOptionsMenu();
    TextView helpText = (TextView) findViewById(R.id.helpText);
    if (helpText != null) {
      if (inMarker != null && outMarker != null) {
        helpText.setText(R.string.trim_help_click_start);
      } else {
        helpText.setText(R.string.help_text_set_markers);
      }
    }
  }

  private void setInMarker(Integer inMarker) {
    this.inMarker = inMarker;

    TextView textView = (TextView) findViewById(R.id.textViewIn);
    textView.setText(formatTime(this.inMarker));

    if (getScrubber() != null && getScrubber().getScrubWheel() != null) {
      getScrubber().getScrubWheel().setLoopIn(this.inMarker);
    }

    // Setting an in point at or past the out point drops the out point: with out at 3000, an in of
    // 5000 clears out. The nested setOutMarker(null) cannot call back here, because its own check
    // needs a non-null out.
    boolean complete = this.inMarker != null & outMarker != null;
    if (complete && this.inMarker >= outMarker) {
      setOutMarker(null);
    }

    updateHelpText();
  }

  private void setOutMarker(Integer outMarker) {
    this.outMarker = outMarker;

    TextView textView = (TextView) findViewById(R.id.textViewOut);
    textView.setText(formatTime(this.outMarker));

    if (getScrubber() != null && getScrubber().getScrubWheel() != null) {
      getScrubber().getScrubWheel().setLoopOut(this.outMarker);
    }

    // This is the mirror rule: an out point at or before the in point clears the in point. For
    // example, setting in to 5000 and then out to 5000 leaves only out.
    if (this.outMarker != null && inMarker != null && inMarker >= outMarker) {
      setInMarker(null);
    }

    updateHelpText();
  }

  public void onClickIn(View view) {
    setInMarker(getScrubberPosition());
  }

  public void onClickOut(View view) {
    setOutMarker(getScrubberPosition());
  }

  /**
   * Starts a background task to perform the trim.
   *
   * @param item go!
   */
  public void onClickGo(MenuItem item) {
    // Go is visible only when both markers are set, so both values unbox into the int parameters
    // of TrimExportTask.
    exportTask = new TrimExportTask(this, getIntent().getData(), this.inMarker, this.outMarker,
                                    RecordingIntents.getRecordingContainer(getIntent()));
    subscriptions.add(exportTask.export());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.trim_activity, menu);
    menu.findItem(R.id.go).setVisible(inMarker != null && outMarker != null);
    return true;
  }

  public VideoScrubberFragment getScrubber() {
    return Fragments.findFragment(this, R.id.videoScrubber, VideoScrubberFragment.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.trim_activity);
    Toolbar toolbar = (Toolbar) ViewUtils2.findActivityView(this, R.id.toolbar);
    this.setSupportActionBar(toolbar);

    if (RecordingIntents.hasRecordingId(this.getIntent().getExtras())) {
      Recording recording = RecordingIntents.getRecordingFromIntent(getIntent());
      if (recording != null) {
        this.setTitle(recording.getTitle());
      }
    }

    positionText = (TextView) findViewById(R.id.textViewPosition);
    // In is restored before out; saved values already obey the ordering rule, so neither setter
    // clears the other here. Missing keys default to null.
    setInMarker(BundleUtils.getInteger(savedInstanceState, "in", (Integer) null));
    setOutMarker(BundleUtils.getInteger(savedInstanceState, "out", (Integer) null));
  }

  @Override
  public void onResume() {
    super.onResume();

    if (getScrubber() != null) {
      positionText.setText(formatTime(getScrubberPosition()));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing unsubscribes a running export, which dismisses its progress dialog and restores the
    // screen flags.
    subscriptions.clear();
  }

  @Override
  public void onScrubFinished() {
  }

  @Override
  public void onScrubPositionChanged(ScrubWheel s, int position, int old) {
    positionText.setText(formatTime(position));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (inMarker != null) {
      outState.putInt("in", inMarker);
    }
    if (outMarker != null) {
      outState.putInt("out", outMarker);
    }
  }
}
