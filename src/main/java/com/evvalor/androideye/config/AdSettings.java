package com.evvalor.androideye.config;

import android.content.Context;

import com.evvalor.androideye.store.FeatureStorage;

/**
 * Whether the app shows ads: it does until the user owns the "Remove Ads" item (alone or in a
 * pack that includes it).
 */
public class AdSettings {
    public static final String REMOVE_ADS_ITEM_ID = "com.evvalor.coachseye.no_ads";

    public static boolean areAdsEnabled(Context context) {
        return !FeatureStorage.isUnlocked(REMOVE_ADS_ITEM_ID);
    }
}
