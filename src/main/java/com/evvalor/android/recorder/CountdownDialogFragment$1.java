package com.evvalor.android.recorder;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

/**
 * Timer that drives CountdownDialogFragment and writes straight into its fields.
 */
class CountdownDialogFragment$1
  extends CountDownTimer
{
  final CountdownDialogFragment fragment;

  CountdownDialogFragment$1(CountdownDialogFragment localCountdownDialogFragment, long paramLong1, long paramLong2)
  {
    super(paramLong1, paramLong2);
    this.fragment = localCountdownDialogFragment;
  }
  
  public void onFinish()
  {
    if (this.fragment.isPlaySoundEnabled()) {
      this.fragment.soundPool.play(this.fragment.endSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
    }
    // Cleared so a later releaseResources does not cancel an already finished timer.
    this.fragment.countDownTimer = null;
    this.fragment.dismissAllowingStateLoss();
    ((VideoRecorderActivity)this.fragment.getActivity()).onCountdownFinished();
    if (this.fragment.soundPool != null)
    {
      this.fragment.soundPool.release();
      this.fragment.soundPool = null;
    }
  }
  
  public void onTick(long millisUntilFinished)
  {
    // Rounds up: 2001 ms left shows 3, and 1 ms left shows 1.
    long seconds = TimeUnit.MILLISECONDS.toSeconds(999L + millisUntilFinished);
    this.fragment.countdownText.setText(Long.toString(seconds));
    // The tick sound plays once per second change, and only for the last three seconds.
    if ((this.fragment.lastSecondsLeft != seconds) && (seconds <= 3L)) {
      this.fragment.soundPool.play(this.fragment.tickSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
    }
    this.fragment.lastSecondsLeft = ((int)seconds);
  }
}
