/*
 * Shows a countdown of a given number of seconds before recording starts, beeping on each of the
 * last three seconds and playing a finish sound at zero. newInstance stores the seconds in the
 * arguments, onCreate prepares the sound pool, onCreateDialog builds the view, and onStart runs a
 * timer that ticks every 50 ms. When the timer ends, the dialog dismisses itself and calls
 * startRecording on the host, which must be a VideoRecorderActivity. Pausing cancels the timer and
 * releases the sounds, and cancelling the dialog unlocks the host's orientation.
 */
package com.evvalor.android.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvalor.android.res.AppResources;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ViewUtils2;

import java.util.concurrent.TimeUnit;

public class CountdownDialog extends DialogFragment {

  private TextView timerText;
  private CountDownTimer countDownTimer;

  private SoundPool soundPool;
  private int getReadySoundId;
  private int finishSoundId;
  /**
   * Holds the second shown on the previous tick so each of the final seconds beeps once rather
   * than on every 50 ms tick. It starts at MAX_VALUE so the first tick always counts as a change.
   */
  private int lastSecond = Integer.MAX_VALUE;

  /**
   * timeOut is in seconds and goes into the arguments rather than a field, so the fragment
   * framework restores it when it re-creates the fragment.
   */
  public static CountdownDialog newInstance(int timeOut) {
    CountdownDialog frag = new CountdownDialog();
    Bundle args = new BundleUtils.ArgsBuilder()
        .put("timeOut", timeOut)
        .build();
    frag.setArguments(args);

    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // SoundPool.Builder and AudioAttributes need API 21; older devices use the constructor with
    // one stream on the system stream.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      AudioAttributes.Builder builder = new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION);
      soundPool = new SoundPool.Builder().setAudioAttributes(builder.build()).build();
    } else {
      soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
    }

    // Loading returns the sound ids at once; onTick and onFinish pass these ids to play.
    getReadySoundId = soundPool.load(getActivity(), AppResources.RawRes.countdown_getready, 1);
    finishSoundId = soundPool.load(getActivity(), AppResources.RawRes.countdown_finish, 1);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = View.inflate(getActivity(), AppResources.LayoutRes.countdown_timer, null);
    timerText = (TextView) ViewUtils2.findChildView(view, AppResources.IdRes.count_down_text);

    return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog))
        .setView(view)
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();

    // The duration comes from the timeOut argument, so 5 gives 5000 ms. The short 50 ms interval
    // keeps the label close to the real time left.
    countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(getArguments().getInt("timeOut")), 50) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Ceil the time. We want 5,4,3,2,1; not 4,3,2,1,0
        long secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished + 999);
        // For example, 4020 ms left gives (4020 + 999) / 1000 = 5 whole seconds, while 3990 ms
        // gives 4.
        timerText.setText(Long.toString(secs));

        // Play the get-ready sound once for each of the last three seconds
        if (lastSecond != secs && secs <= 3) {
          // With a 5-second timer, this fires on the first tick showing 3, then on the first
          // showing 2, then on the first showing 1.
          soundPool.play(getReadySoundId, 1.0f, 1.0f, 0, 0, 1);
        }

        lastSecond = (int) secs;
      }

      @Override
      public void onFinish() {
        if (shouldPlaySound()) {
          soundPool.play(finishSoundId, 1.0f, 1.0f, 0, 0, 1);
        }

        // Cleared so that cancelTimer, which onPause may still run, skips the finished timer.
        countDownTimer = null;
        // dismissAllowingStateLoss is used because the timer can finish after the host has saved
        // its state, where plain dismiss would throw.
        dismissAllowingStateLoss();
        ((VideoRecorderActivity) getActivity()).startRecording();
        if (soundPool != null) {
          // Released once the finish sound has had time to play; a release now would cut it off.
          new Handler(Looper.getMainLooper()).postDelayed(soundPool::release, TimeUnit.SECONDS.toMillis(2));
          // Nulled so that cancelTimer in onPause cannot release the pool early and cut off the
          // finish sound that is already scheduled.
          soundPool = null;
        }
      }
    }.start();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaving the screen aborts a pending countdown, so recording never starts from the
    // background.
    cancelTimer();
    dismiss();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Reached when the user backs out of the countdown. Recording never started, so the
    // orientation lock that onClickRecord set is released.
    super.onCancel(dialog);
    ((VideoRecorderActivity) getActivity()).setOrientationLocked(false);
  }

  private void cancelTimer() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
    }
  }

  /**
   * Always returns true, so onFinish plays the finish sound on each completed countdown.
   */
  private boolean shouldPlaySound() {
    return true;
  }
}
