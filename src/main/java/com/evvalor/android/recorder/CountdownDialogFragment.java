/*
 * Shows a dialog that counts down the seconds given in the timeOut argument, refreshing its text
 * every 50 ms. It plays a tick for each of the last three seconds and an end sound at zero. The
 * SoundPool is built in onCreate, the text view in onCreateDialog and the timer in onStart, so the
 * timer callbacks can use both. At zero the dialog dismisses itself and calls onCountdownFinished
 * on the activity. A pause instead cancels the timer and frees the sounds, and a cancel clears the
 * activity's countdown-running flag.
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
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.evvalor.android.R;
import com.evvalor.utilities.BundleBuilder;
import com.evvalor.utilities.ViewFinder;

import java.util.concurrent.TimeUnit;

public class CountdownDialogFragment
  extends DialogFragment
{
  int endSoundId;
  TextView countdownText;
  CountDownTimer countDownTimer;
  /**
   * Starts above any real count, so the first tick is never taken for a repeat of the same second.
   */
  int lastSecondsLeft = Integer.MAX_VALUE;
  SoundPool soundPool;
  int tickSoundId;
  
  public static CountdownDialogFragment newInstance(int timeOutSeconds)
  {
    CountdownDialogFragment fragment = new CountdownDialogFragment();
    fragment.setArguments(new BundleBuilder().putInt("timeOut", timeOutSeconds).build());
    return fragment;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= 21) {
          this.soundPool = new SoundPool.Builder()
              .setAudioAttributes(
                  new AudioAttributes.Builder()
                      .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                      .build())
              .build();        
    } else {
        this.soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
    }
    // The IDs are kept for the timer callbacks. SoundPool loads asynchronously, so a play issued
    // before loading ends may be silent.
    this.tickSoundId = this.soundPool.load(getActivity(), R.raw.countdown_tick, 1);
    this.endSoundId = this.soundPool.load(getActivity(), R.raw.countdown_finish, 1);
  }
  
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    View root = View.inflate(getActivity(), R.layout.countdown_dialog, null);
    this.countdownText = ((TextView)ViewFinder.getView(root, R.id.countdown_text));
    ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog);
    return new AlertDialog.Builder(context).setView(root).create();
  }
  
  public void onStart()
  {
    super.onStart();
    // A fresh timer is made on every start; timeOut 10 gives 10000 ms counted in 50 ms steps.
    this.countDownTimer = new CountdownDialogTimer(this, TimeUnit.SECONDS.toMillis(getArguments().getInt("timeOut")), 50L).start();
  }
  
  /**
   * Leaving the screen ends the countdown for good rather than pausing it, and the dialog is
   * dismissed so it cannot resume.
   */
  public void onPause()
  {
    super.onPause();
    releaseResources();
    dismiss();
  }
  
  /**
   * Only a cancel, such as the back key, resets the activity's running flag; the normal end path
   * reports through onCountdownFinished instead.
   */
  public void onCancel(DialogInterface dialog)
  {
    super.onCancel(dialog);
    ((VideoRecorderActivity)getActivity()).setCountdownRunning(false);
  }
  
  private void releaseResources()
  {
    if (this.countDownTimer != null) {
      this.countDownTimer.cancel();
    }
    if (this.soundPool != null)
    {
      this.soundPool.release();
      this.soundPool = null;
    }
  }
  
  final boolean isPlaySoundEnabled()
  {
    return true;
  }

  static class CountdownDialogTimer
    extends CountDownTimer
  {
    final CountdownDialogFragment fragment;

    CountdownDialogTimer(CountdownDialogFragment fragment, long millisInFuture, long countDownInterval)
    {
      super(millisInFuture, countDownInterval);
      this.fragment = fragment;
    }

    public void onFinish()
    {
      if (this.fragment.isPlaySoundEnabled()) {
        this.fragment.soundPool.play(this.fragment.endSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
      }
      // Cleared so that a later releaseResources finds no timer to cancel.
      this.fragment.countDownTimer = null;
      // Dismissing with state loss allowed lets this run even after the activity has saved its
      // state.
      this.fragment.dismissAllowingStateLoss();
      ((VideoRecorderActivity)this.fragment.getActivity()).onCountdownFinished();
      if (this.fragment.soundPool != null)
      {
        // Released once the end sound has had time to play; a release now would cut it off.
        new Handler(Looper.getMainLooper()).postDelayed(this.fragment.soundPool::release, TimeUnit.SECONDS.toMillis(2L));
        this.fragment.soundPool = null;
      }
    }

    public void onTick(long millisUntilFinished)
    {
      // Adding 999 ms rounds up to whole seconds: 2001 ms left shows 3, and 2000 ms shows 2.
      long seconds = TimeUnit.MILLISECONDS.toSeconds(999L + millisUntilFinished);
      this.fragment.countdownText.setText(Long.toString(seconds));
      // At 50 ms per tick the same second is seen about 20 times. Comparing with lastSecondsLeft
      // sounds the tick once per second, and only at 3 seconds or fewer.
      if ((this.fragment.lastSecondsLeft != seconds) && (seconds <= 3L)) {
        this.fragment.soundPool.play(this.fragment.tickSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
      }
      this.fragment.lastSecondsLeft = ((int)seconds);
    }
  }
}
