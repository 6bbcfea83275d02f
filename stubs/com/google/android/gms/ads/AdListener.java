/*
 * Stands in for the Google Mobile Ads SDK (play-services-ads, not served): the listener an AdView
 * reports its loads to.
 */
package com.google.android.gms.ads;

/**
 * Told how an ad request ended. Every method does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
