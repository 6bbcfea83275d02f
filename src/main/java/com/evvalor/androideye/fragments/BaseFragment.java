package com.evvalor.androideye.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evvalor.utilities.DebugLogger;

/**
 * Base of the app's top-level screens: logs when the screen is created, shown and destroyed.
 */
public class BaseFragment extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DebugLogger.logDebugIfEnabled(this, "created (restored: %s)", savedInstanceState != null);
  }

  @Override
  public void onResume() {
    super.onResume();
    DebugLogger.logDebugIfEnabled(this, "resumed");
  }

  @Override
  public void onDestroy() {
    DebugLogger.logDebugIfEnabled(this, "destroyed");
    super.onDestroy();
  }
}
