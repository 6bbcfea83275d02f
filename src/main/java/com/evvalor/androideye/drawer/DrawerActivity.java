/*
 * Builds an ordered map from localized screen titles to fragment classes in onCreate, fills the
 * drawer list from that same key order, and sends every screen change (a drawer tap, the first
 * create, a new intent) through requestedScreen and then showScreen, which creates the fragment by
 * reflection and commits it at once. onCreate also starts a cloud asset refresh, opens the video
 * list cache and, for a new database, imports the stored recordings on an IO thread. The drawer
 * toggle made in onCreate is synced in onPostCreate and handles the home button, and active
 * follows resume and pause.
 */
package com.evvalor.androideye.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.diagnostics.DiagnosticsFragment;
import com.evvalor.androideye.gallery.LocalVideosFragment;
import com.evvalor.androideye.notifications.AlertsFragment;
import com.evvalor.androideye.channels.ChannelsFragment;
import com.evvalor.androideye.cloud.assets.CloudAssetManager;
import com.evvalor.androideye.cloud.cache.VideoItemListCache;
import com.evvalor.androideye.explore.LatestFragment;
import com.evvalor.androideye.resources.DrawerScreens;
import com.evvalor.androideye.store.StoreFragment;
import com.evvalor.androideye.settings.SettingsFragment;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The main screen: the app's top-level screens, one at a time, picked from the navigation drawer.
 * A tab intent names the screen to show by its title; a start-tab intent by its action.
 */
public class DrawerActivity extends AppCompatActivity {
    private static final String EXTRA_TAB = "com.evvalor.androideye.tab";
    private static final String START_TAB_STORE = "com.evvalor.androideye.startTab.store";
    private static final String START_TAB_ACCOUNT = "com.evvalor.androideye.startTab.account";

    /**
     * A LinkedHashMap keeps insertion order, so the drawer rows and the fallback first screen
     * follow the order of the puts in onCreate; titles are the keys, so two screens with the same
     * localized title would become one entry.
     */
    private final Map<String, Class<? extends Fragment>> screens = new LinkedHashMap<>();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private boolean active;

    public static Intent createTabIntent(Context context, String tabName) {
        // With CLEAR_TOP and SINGLE_TOP an existing instance is brought forward and gets the
        // intent in onNewIntent instead of a second instance being created.
        return new Intent(context, DrawerActivity.class).putExtra(EXTRA_TAB, tabName)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static Intent createStartTabIntent(Context context, String startTab) {
        // The start tab travels as the intent action, which requestedScreen compares with the
        // START_TAB constants; any other action leaves the choice to the tab extra or the first
        // screen.
        return new Intent(startTab, null, context, DrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // The map must be filled before requestedScreen runs below, since it checks titles against
        // these keys.
        screens.put(getString(R.string.myvideos_device_tab), LocalVideosFragment.class);
        screens.put(getString(R.string.drawer_lockers), com.evvalor.androideye.gallery.LockerListFragment.class);
        screens.put(getString(R.string.drawer_explore), LatestFragment.class);
        screens.put(getString(R.string.drawer_channels), ChannelsFragment.class);
        screens.put(getString(R.string.gallery_tab_store), StoreFragment.class);
        screens.put(getString(R.string.drawer_notifications), AlertsFragment.class);
        screens.put(getString(R.string.drawer_settings), SettingsFragment.class);
        screens.put(getString(R.string.drawer_diagnostics), DiagnosticsFragment.class);
        screens.put(getString(R.string.drawer_account), com.evvalor.androideye.account.AccountTabsFragment.class);
        screens.put(getString(R.string.drawer_support), DrawerScreens.SupportScreen.class);
        CloudAssetManager.getInstance(this).refreshAssets("channels", "All Tags");
        VideoItemListCache.open(this);
        populateIfNeeded();

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Copied once so that a row position maps to the same title the adapter shows.
        final List<String> titles = new ArrayList<>(screens.keySet());
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            showScreen(titles.get(position));
            drawerLayout.closeDrawer(GravityCompat.START);
        });

        // After a recreation the fragment manager brings back the fragment that was shown, so a
        // screen is picked only on a fresh start.
        if (savedInstanceState == null) {
            showScreen(requestedScreen(getIntent()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent rather than the one that first started the
        // activity.
        setIntent(intent);
        showScreen(requestedScreen(intent));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after state is restored so the drawer indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes home button taps to open or close the drawer; other items go to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /**
     * True while the screen is in the foreground.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * The title of the screen that the intent asks for; the first screen when it names none that
     * this drawer has.
     */
    private String requestedScreen(Intent intent) {
        String title = intent.getStringExtra(EXTRA_TAB);
        if (START_TAB_STORE.equals(intent.getAction())) {
            // A start-tab action overrides any tab extra the same intent carries.
            title = getString(R.string.gallery_tab_store);
        } else if (START_TAB_ACCOUNT.equals(intent.getAction())) {
            title = getString(R.string.drawer_account);
        }
        // With no extra and no start-tab action, title is null, containsKey fails and the first
        // key (the device videos screen) is returned.
        return screens.containsKey(title) ? title : screens.keySet().iterator().next();
    }

    /**
     * A new database takes in the recordings already in the app's storage, in the background.
     */
    private void populateIfNeeded() {
        if (LocalVideosDatabaseHelper.isPopulateNeeded(this)) {
            Context context = getApplicationContext();
            // Progress values are ignored; the populate flag is cleared only on completion, so an
            // unavailable storage error leaves it set and the next onCreate tries again. The
            // application context keeps the background work from holding this activity.
            Observable.<Float>create(emitter -> {
                try {
                    RecordingStore.addFootageFromDirectory(FileUtilities.Directories.getRecordingsDirectory(), emitter, 0f, 1f);
                    emitter.onCompleted();
                } catch (FileUtilities.StorageUnavailableException e) {
                    emitter.onError(e);
                }
            }).subscribeOn(Schedulers.io()).subscribe(progress -> { },
                    e -> DebugLogger.logErrorWithThrowable(this, e, "Populate failed"),
                    () -> LocalVideosDatabaseHelper.setPopulateNeeded(context, false));
        }
    }

    private void showScreen(String title) {
        try {
            // The title must be a key of screens, and each class needs a public no-argument
            // constructor; a reflection failure is rethrown as IllegalStateException.
            Fragment fragment = screens.get(title).newInstance();
            // The leaving screen puts back its title as it stops: the new title is set after that.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
            getSupportActionBar().setTitle(title);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
