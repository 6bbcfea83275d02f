package com.evvalor.androideye.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.evvalor.androideye.ads.AdRequestConfigurator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A banner ad with a close button in its corner. The view hides itself when the user closes it or
 * when no ad comes; pause, resume and destroy are passed on to the banner.
 */
public class CloseableAdView extends FrameLayout {
    private AdView adView;
    private final ImageButton closeButton;

    public CloseableAdView(Context context) {
        this(context, null);
    }

    public CloseableAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackground(null);
        closeButton.setContentDescription(context.getString(android.R.string.cancel));
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> close());
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /**
     * Requests a banner for the ad unit; a view that already holds one keeps it.
     */
    public void loadAd(String adUnitId) {
        setVisibility(View.VISIBLE);
        if (adView != null) {
            return;
        }
        adView = new AdView(getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                setVisibility(View.GONE);
            }
        });
        addView(adView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        AdRequest.Builder builder = AdRequestConfigurator.configure(getContext(), new AdRequest.Builder());
        adView.loadAd(builder.build());
    }

    /**
     * Hides the banner until the next loadAd.
     */
    public void close() {
        setVisibility(View.GONE);
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            removeView(adView);
            adView = null;
        }
    }
}
