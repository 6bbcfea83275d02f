/*
 * Hosts a single fragment whose class name travels in the intent, so any fragment can open as a
 * screen without an activity of its own. The createIntent and start helpers fill the extras.
 * onCreate reads them to set Up and the title, then adds the fragment once, with the whole extras
 * bundle as its arguments. onOptionsItemSelected turns Up into finish. Subclasses reuse the same
 * extras through retarget.
 */
package com.evvalor.androideye.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evvalor.apps.coachseye.free.R;

/**
 * Shows one fragment, named in its intent, as a screen of its own. The intent's extras become the
 * fragment's arguments. A fragment that has a hero image gets a see-through action bar over it.
 */
public class GenericFragmentActivity extends AppCompatActivity {
  /**
   * The fragment's class name; onCreate instantiates whatever name it finds here.
   */
  public static final String EXTRA_FRAGMENT = "com.evvalor.androideye.fragments.GenericFragmentActivity.FRAGMENT";
  public static final String EXTRA_TITLE = "com.evvalor.androideye.fragments.GenericFragmentActivity.TITLE";
  public static final String EXTRA_TITLE_RES = "com.evvalor.androideye.fragments.GenericFragmentActivity.TITLE_RES";
  /**
   * When this extra is missing, onCreate treats it as true and shows Up.
   */
  public static final String EXTRA_SHOW_UP = "com.evvalor.androideye.fragments.GenericFragmentActivity.SHOW_UP";

  /**
   * A fragment whose top is a large image.
   */
  public interface HeroImageHost {
    boolean hasHeroImage();
  }

  public static Intent createIntent(Context context, Class<? extends Fragment> fragment, int titleRes) {
    return createIntent(context, fragment, true).putExtra(EXTRA_TITLE_RES, titleRes);
  }

  /**
   * @param showUp whether the action bar offers Up, which closes the screen
   */
  public static Intent createIntent(Context context, Class<? extends Fragment> fragment, boolean showUp) {
    return new Intent(context, GenericFragmentActivity.class)
      .putExtra(EXTRA_FRAGMENT, fragment.getName())
      .putExtra(EXTRA_SHOW_UP, showUp);
  }

  public static Intent createTitledIntent(Context context, Class<? extends Fragment> fragment, String title) {
    return createIntent(context, fragment, true).putExtra(EXTRA_TITLE, title);
  }

  public static void start(Activity activity, Class<? extends Fragment> fragment, int titleRes) {
    // Builds the same intent as createIntent with a title resource, then starts it from the given
    // activity.
    activity.startActivity(createIntent(activity, fragment, true).putExtra(EXTRA_TITLE_RES, titleRes));
  }

  /**
   * The same intent, for a subclass of this activity.
   */
  protected static Intent retarget(Intent intent, Context context, Class<? extends GenericFragmentActivity> activity) {
    // setClass changes only the target and keeps every extra, so the subclass's inherited onCreate
    // reads the same fragment, title and Up setting.
    return intent.setClass(context, activity);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.generic_fragment_activity);
    Intent intent = getIntent();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(intent.getBooleanExtra(EXTRA_SHOW_UP, true));
      // A literal title wins over a resource. A resource id of 0, which is also the default when
      // the extra is missing, counts as none and leaves the action bar's own title.
      if (intent.hasExtra(EXTRA_TITLE)) {
        actionBar.setTitle(intent.getStringExtra(EXTRA_TITLE));
      } else if (intent.getIntExtra(EXTRA_TITLE_RES, 0) != 0) {
        actionBar.setTitle(intent.getIntExtra(EXTRA_TITLE_RES, 0));
      }
    }
    // After recreation the manager has already restored the fragment into the container, so a new
    // one is added only when none is there.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    if (fragment == null) {
      fragment = getSupportFragmentManager().getFragmentFactory()
        .instantiate(getClassLoader(), intent.getStringExtra(EXTRA_FRAGMENT));
      // All extras, including this class's own keys, become the fragment's arguments, so callers
      // can put the fragment's extras straight on the intent.
      fragment.setArguments(intent.getExtras());
      // commitNow makes the fragment present at once, before the hero check below reads it.
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
    }
    // This runs on every creation, restored or new, because the action bar is rebuilt with the
    // activity and loses its earlier background.
    if (actionBar != null && fragment instanceof HeroImageHost && ((HeroImageHost) fragment).hasHeroImage()) {
      actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up closes this screen rather than navigating to a parent screen.
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
