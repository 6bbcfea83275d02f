package com.evvalor.androideye.store;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.utilities.ArrayUtils2;
import com.evvalor.utilities.SharedPrefs;

/**
 * Stores whether features are unlocked.
 */
public class FeatureStorage {
  // IAP IDs of features that are always unlocked.
  public static final String[] UNLOCKABLE_PACKAGES = {
      "com.evvalor.coachseye.tool.rectangle",
      "com.evvalor.coachseye.hd.recording",
  };

  /**
   * Check if a feature has been unlocked.
   *
   * @param productId ID of the feature to check
   * @return true if the feature is always unlocked or has been stored as unlocked; false otherwise
   */
  public static boolean isUnlocked(String productId) {
    // Listed IDs always return true, so storing false for them has no effect. Other IDs default to
    // false when nothing is stored.
    return ArrayUtils2.containsObject(UNLOCKABLE_PACKAGES, productId) ||
           SharedPrefs.getBoolean2(AndroidEyeApplication.getInstance(), "_features", productId, false);
  }

  /**
   * Set if a feature is unlocked.
   *
   * @param productId ID of the feature to store
   * @param unlocked  true if the user has access to the feature otherwise false
   */
  public static void setUnlocked(String productId, boolean unlocked) {
    // Writes to the same "_features" prefs that isUnlocked reads, keyed by product ID.
    SharedPrefs.putBoolean(AndroidEyeApplication.getInstance(), "_features", productId, unlocked);
  }
}
