/*
 * Shows elapsed recording time next to a blinking indicator. Making the view visible starts an
 * endless fade animation, resets the text to zero and posts a new ProgressTicker, which reads its
 * own PlaybackClock and refreshes the text every 200 ms. Hiding it clears the animation and drops
 * the ticker reference, ending the chain. The ticker field is the shared state: only the ticker it
 * currently points to keeps rescheduling, so quick show and hide toggles never leave two tickers
 * running.
 */
package com.evvalor.android.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalor.android.res.AppResources;
import com.evvalor.android.video.PlaybackClock;
import com.evvalor.utilities.DateFormatter;
import com.evvalor.utilities.ViewUtils2;

public class RecordingProgressView extends LinearLayout {
    private ProgressTicker ticker;

    public class ProgressTicker implements Runnable {
        private final PlaybackClock clock = new PlaybackClock();

        @Override
        public void run() {
            if (!clock.isStarted()) clock.start();
            // Reschedules itself every 200 ms only while visible and current. Hiding the view ends the chain.
            if (getVisibility() == View.VISIBLE && ticker == this) {
                setProgress((int) clock.getElapsed());
                postDelayed(this, 200L);
            }
        }
    }

    private final TextView progressText;
    private final ImageView indicator;
    private final Animation blinkAnimation;

    public RecordingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, AppResources.LayoutRes.recording_progress, this);
        progressText = (TextView) ViewUtils2.findChildView(this, AppResources.IdRes.recording_progress_text);
        indicator = (ImageView) ViewUtils2.findChildView(this, AppResources.IdRes.recording_progress_indicator);

        // Fades from 0 to 1 over 1000 ms and back, repeating forever, so one full blink takes 2
        // seconds.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);

        blinkAnimation.setInterpolator(new DecelerateInterpolator());
        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Compare before calling super, because afterwards getVisibility() already returns the new
        // value and a repeated call would restart the ticker and animation.
        boolean visibilityChanged = visibility != getVisibility();
        super.setVisibility(visibility);

        if (visibilityChanged) {
            if (visibility == View.VISIBLE) {
                indicator.setAnimation(blinkAnimation);
                blinkAnimation.start();
                setProgress(0);
                post(ticker = new ProgressTicker());
            } else {
                indicator.clearAnimation();
                ticker = null;
            }
        }
    }


    public void setElapsedTime(long elapsed) {
        // Only valid while visible: ticker is null before the first show and after hiding, so
        // calling this then throws NullPointerException.
        ticker.clock.setElapsed(elapsed);
    }

    public void setProgress(int ms) {
        progressText.setText(DateFormatter.formatMillis(ms));
    }
}
