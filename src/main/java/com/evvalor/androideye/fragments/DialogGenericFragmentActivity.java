package com.evvalor.androideye.fragments;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * A GenericFragmentActivity shown as a dialog over the previous screen (for tablets).
 */
public class DialogGenericFragmentActivity extends GenericFragmentActivity {
  public static Intent createIntent(Context context, Class<? extends Fragment> fragment, int titleRes) {
    return retarget(GenericFragmentActivity.createIntent(context, fragment, titleRes), context, DialogGenericFragmentActivity.class);
  }
}
