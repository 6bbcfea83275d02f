/*
 * Wraps a Google Mobile Ads banner in a FrameLayout so it can sit among other views. The listener
 * constructor builds and starts the load at once, while the XML constructor leaves the frame empty
 * until loadAd is called. The owner should pass its pause and destroy calls on here; destroy
 * releases the banner and nulls the field, so later pause or destroy calls do nothing.
 */
package com.evvalor.androideye.explore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evvalor.androideye.ads.AdRequestConfigurator;

public class ExploreAdView extends FrameLayout
{
    private AdView adView;

    public ExploreAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExploreAdView(Context context, AdListener adListener)
    {
        super(context);
        loadAd(adListener);
    }

    /**
     * Each call creates and adds a new AdView, and the field then points only at the newest one.
     */
    public void loadAd(AdListener adListener)
    {
        adView = new AdView(getContext());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        addView(adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        // The request is configured before build(), because the built AdRequest is what gets
        // loaded.
        AdRequestConfigurator.configure(getContext(), builder);
        AdRequest ar = builder.build();
        // The listener is set before loadAd so that it receives the result of this request.
        adView.setAdListener(adListener);
        adView.loadAd(ar);
    }

    public void destroy()
    {
        if(adView != null)
        {
            adView.destroy();
            adView = null;
        }
    }

    public void pause()
    {
        if(adView != null)
        {
            adView.pause();
        }
    }
}
