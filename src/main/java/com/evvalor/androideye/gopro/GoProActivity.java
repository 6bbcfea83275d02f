/*
 * Hosts the GoPro import flow in one fragment frame. Signed-in users go straight to
 * GoProSearchingFragment, and everyone else sees GoProRequirementsFragment. Callers should launch
 * it through createIntent, which wraps it in a PermissionsActivity intent that asks for fine
 * location and write-settings. Locker extras on the launching intent are copied into the first
 * fragment's arguments so later screens can pass them on. While the user is signed in and the
 * activity is resumed, a connectivity receiver is registered, and it is unregistered again on
 * pause.
 */
package com.evvalor.androideye.gopro;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.evvalor.android.cloudsdk.common.Network;
import com.evvalor.android.gopro.SelectGoProDialog;
import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.androideye.PermissionsActivity.RequestedPermission;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

public class GoProActivity extends AppCompatActivity implements SelectGoProDialog.DeviceSelectionListener
{
    /**
     * Returns the intent built by PermissionsActivity.createIntent around the GoPro intent, not
     * the GoPro intent itself. The source string travels inside the wrapped intent and is read
     * back in onCreate for analytics.
     */
    public static Intent createIntent(Context context, String source)
    {
        Intent goproIntent = new Intent(context, GoProActivity.class);
        goproIntent.putExtra(EXTRA_SOURCE, source);

        RequestedPermission locationPermission = new RequestedPermission(Manifest.permission.ACCESS_FINE_LOCATION, true, context.getString(
                R.string.gopro_access_location_rationale));
        RequestedPermission settingsPermission = new RequestedPermission(Manifest.permission.WRITE_SETTINGS, true, context.getString(
                R.string.write_settings_rationale));
        return PermissionsActivity.createIntent(context, goproIntent, locationPermission, settingsPermission);
    }

    public static final String EXTRA_SOURCE = "com.evvalor.androideye.gopro.GoProActivity.EXTRA_SOURCE";

    protected Toolbar toolbar;

    protected NetworkChangeReceiver mNetworkReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gopro_activity);
        // Phones are locked to portrait, while tablets keep whatever orientation the system gives.
        if (!DeviceUtils.isTablet())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = ViewUtils2.findActivityView(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar is installed with an up button but then hidden, so the fragments start with
        // no visible action bar.
        getSupportActionBar().hide();

        Fragment f;
        // Sign-in decides the first screen, and GoProSearchingFragment checks it again in
        // isDiscoveryAllowed.
        if (AccountSession.getInstance().isSignedIn())
        {
            f = new GoProSearchingFragment();
        }
        else
        {
            f = new GoProRequirementsFragment();
        }
        // Only the two locker keys are copied, and only when present, so the fragment arguments
        // may be empty.
        Bundle bundle = new Bundle();
        if(BundleUtils.hasKey(getIntent().getExtras(), "com.evvalor.androideye.extra.LOCKER_IDS")) {
            bundle.putStringArray("com.evvalor.androideye.extra.LOCKER_IDS", BundleUtils.getStringArray(getIntent().getExtras(), "com.evvalor.androideye.extra.LOCKER_IDS"));
        }
        if(BundleUtils.hasKey(getIntent().getExtras(), "com.evvalor.androideye.extra.LOCKER")) {
            bundle.putParcelable("com.evvalor.androideye.extra.LOCKER", BundleUtils.get(getIntent().getExtras(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null));
        }
        f.setArguments(bundle);
        Fragments.replaceFragment(getSupportFragmentManager(), R.id.fragment_frame, f);

        // A missing source is tracked as an empty string.
        Analytics.track(Events.GoPro.OPENED, "Source", BundleUtils.get(getIntent().getExtras(), EXTRA_SOURCE, ""));
    }

    @Override
    public void onDeviceSelected(GpScanRecord gpScanRecord)
    {
    }

    @Override
    public void onCancelled()
    {
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The receiver exists only while signed in and resumed. It is created fresh on each
        // resume, so its connected flag starts from the current network state.
        if (AccountSession.getInstance().isSignedIn())
        {
            mNetworkReceiver = new NetworkChangeReceiver(this);
            registerReceiver(mNetworkReceiver, Network.CONNECTIVITY_FILTER);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The null check matches the conditional registration in onResume, and clearing the field
        // keeps a later pause from unregistering the same receiver twice.
        if (mNetworkReceiver != null)
        {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The result code is android.R.id.home itself, which marks that the user left through
            // the up button.
            setResult(android.R.id.home);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class NetworkChangeReceiver extends BroadcastReceiver
    {
        /**
         * Holds the last known connectivity. onReceive re-reads Network.isConnected and stores the
         * new value only when it differs.
         */
        private boolean connected;

        public NetworkChangeReceiver(Context context)
        {
            connected = Network.isConnected(context);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Network.isConnected(context) != connected)
            {
                connected = Network.isConnected(context);
            }
        }
    }
}
