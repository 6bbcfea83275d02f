/*
 * Maps countdown ticks onto a progress wheel: the arc shows the fraction of time left, and the
 * centre text shows the whole seconds remaining.
 */
package com.evvalor.androideye.store;

import com.evvalor.utilities.CountDownHelper;
import com.evvalor.widget.ProgressWheel;

import java.util.concurrent.TimeUnit;

public abstract class CountdownTimer extends CountDownHelper {
  private ProgressWheel progressWheel;

  public CountdownTimer(
      ProgressWheel progressWheel,
      long totalMillis,
      long millisLeft,
      long tickMillis) {
    super(totalMillis, millisLeft, tickMillis);
    this.progressWheel = progressWheel;
  }

  @Override
  public void onTick2(long millisUntilFinished) {
    final float whole = getTotalMillis();
    final float part = millisUntilFinished;
    // Float division keeps the fraction, e.g. total 10000 ms and 2500 ms left gives 0.25, so a
    // 90-degree arc and the text "2", since toSeconds truncates.
    final float progress = part / whole;

    progressWheel.setProgress((int) (progress * 360));
    progressWheel.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
  }
}
