/*
 * Stores, for each premium or item ID, the set of premium video IDs that came with it, kept under
 * the "PremiumContentListings" shared preferences. Reads fall back to an empty set when nothing is
 * stored. One lazily created instance serves all callers.
 */
package com.evvalor.androideye.cloud.content;

import android.content.Context;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.utilities.SharedPrefs;

import java.util.Collections;
import java.util.Set;

/**
 * A service for querying the additional videos included in a premium content bundle.
 */
public class ListingStore
{
    private static ListingStore instance;
    
    private ListingStore()
    {
    }
    
    public static ListingStore getInstance()
    {
        if (instance == null)
        {
            instance = new ListingStore();
        }
        return instance;
    }
    
    private Context getAppContext()
    {
        return AndroidEyeApplication.getInstance();
    }
    
    public Set<String> getListings(String premiumId)
    {
        return SharedPrefs.getStringSet2(getAppContext(), "PremiumContentListings", premiumId,
                Collections.<String> emptySet());
    }
    
    public void setListings(String premiumId, Set<String> ids)
    {
        // Replaces the whole stored set for this ID.
        SharedPrefs.putStringSet(getAppContext(), "PremiumContentListings", premiumId, ids);
    }
    
}
