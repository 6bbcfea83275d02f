/*
 * Builds the settings screen. onCreate loads the XML preferences and adds the cache-clearing and
 * cloud-server entries to the syncing category. It adds a Camera2 toggle or removes the recording
 * category, and fills the storage-location list from the available locations. Choosing a
 * non-default location without write permission triggers one permission request, tracked by a flag
 * that survives recreation. If the permission is denied, the choice reverts to the default and the
 * list is disabled. The storage summary is refreshed after creation, after the permission result
 * and after any preference change while the fragment is resumed.
 */
package com.evvalor.androideye.settings;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.common.base.Objects;
import com.evvalor.android.recorder.RecorderUtils;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.PermissionUtils;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.data.RecordingFilter;
import com.evvalor.androideye.dialogs.ConfirmRefreshDialogFragment;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.MemoryUtils;
import com.evvalor.utilities.analytics.Analytics;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements
                                                               SharedPreferences.OnSharedPreferenceChangeListener,
                                                               Preference.OnPreferenceChangeListener,
                                                               Preference.OnPreferenceClickListener {

    /**
     * Bundle key that carries storageAccessRequested across fragment recreation.
     */
    private static final String KEY_STORAGE_ACCESS_REQUESTED = "storageAccessRequested";
    
    private Preference clearCachePreference;
    private PreferenceCategory recordingCategory;
    private PreferenceCategory backupCategory;
    private PreferenceCategory syncingCategory;

    /**
     * Becomes true once the permission has been requested; saved and restored so the request is
     * not repeated after recreation.
     */
    private boolean storageAccessRequested;

    private ListPreference storageLocationPref;

    /**
     * Shows a missing-storage error naming the storage root if the chosen location is unavailable,
     * and otherwise the selected entry's label.
     */
    private void updateStorageSummary() {
        if (FileUtilities.isStorageMissing(getActivity())) {
            final String videoDir = FileUtilities.getVideoDirectory(getActivity());
            // For example, "/storage/sdcard1/Android/data/x/files" gives the root
            // "/storage/sdcard1/"; a path without "Android/data" is used whole.
            final int androidData = videoDir.indexOf("Android/data");
            final String root;
            if (androidData != -1) {
                root = videoDir.substring(0, androidData);
            } else {
                root = videoDir;
            }

            final String format = getActivity().getString(R.string.video_storage_missing_error);
            // Locale.US keeps the formatting of the path independent of the device locale.
            final String summary = String.format(Locale.US, format, root);
            storageLocationPref.setSummary(summary);
        } else {
            // The entry label may include the free-space line added in onCreate.
            storageLocationPref.setSummary(storageLocationPref.getEntry());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T findPref(int resourceId) {
        return (T) findPreference(getString(resourceId));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is built here in onCreate; onCreatePreferences is left empty.
        this.addPreferencesFromResource(R.xml.preferences);

        recordingCategory = findPref(R.string.preference_category_recording);
        backupCategory = findPref(R.string.preference_category_backup);
        syncingCategory = findPref(R.string.preference_category_syncing);

        clearCachePreference = findPref(R.string.preference_clear_locker_cache);
        // The order value decides where this entry sits among the category's other entries.
        clearCachePreference.setOrder(5);
        clearCachePreference.setOnPreferenceClickListener(this);
        
        syncingCategory.addPreference(clearCachePreference);
        // The cloud server the app talks to; "Local" is a server on this machine.
        syncingCategory.addPreference(PreferenceKeys.ServerKeys.CLOUD_SERVER.createPreference(getActivity(), getString(R.string.preference_cloud_server)));

        // Devices without Camera2 support lose the whole recording category instead of getting a
        // toggle.
        if (RecorderUtils.isCamera2Supported(getContext())) {
            Preference enableCamera2 = PreferenceKeys.GeneralKeys.CAMERA2_ENABLED.createPreference(getActivity(), getString(R.string.enable_camera2_setting_name));
            enableCamera2.setSummary(R.string.enable_camera2_setting_description);
            recordingCategory.addPreference(enableCamera2);
        } else {
            getPreferenceScreen().removePreference(recordingCategory);
        }

        storageLocationPref = findPref(R.string.preference_key_storage_location);

        // count indexes the parallel entries and values arrays, so label i and path i always
        // describe the same location.
        int count = 0;
        List<RecordingFilter> locations = FileUtilities.getStorageLocations();
        final String[] entries = new String[locations.size()];
        final String[] values = new String[locations.size()];
        for (RecordingFilter location : locations) {
            entries[count] = location.getLabel();
            // Free space is added only for paths that exist; for others the entry shows just the
            // label.
            if (new File(location.getValue()).exists()) {
                final String available = MemoryUtils.formatBytes(getActivity(), (MemoryUtils.getAvailableBytes(location.getValue()))) + getString(R.string.storage_postfix_free);
                entries[count] += "\n" + available;
            }

            values[count] = location.getValue();
            count++;
        }

        storageLocationPref.setEntries(entries);
        storageLocationPref.setEntryValues(values);
        storageLocationPref.setOnPreferenceChangeListener(this);

        // Defaults to false when there is no saved state, as on first creation.
        storageAccessRequested = BundleUtils.getBoolean(savedInstanceState, KEY_STORAGE_ACCESS_REQUESTED, false);
        // Requested before the summary is set; the result comes back in
        // onRequestPermissionsResult, which refreshes the summary again.
        if (needsStoragePermission()) {
            requestStoragePermission();
        }
        updateStorageSummary();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_STORAGE_ACCESS_REQUESTED, storageAccessRequested);
    }

    // A non-default storage location needs write access, asked for at most once
    private boolean needsStoragePermission() {
        return !Objects.equal(storageLocationPref.getValue(), FileUtilities.getDefaultStorageLocation(getActivity())) &&
               !PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
               !storageAccessRequested;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is ignored. If write access is still missing, the location reverts to
        // the default and the list is disabled, so the user cannot pick another location that
        // needs the permission.
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storageLocationPref.setValue(FileUtilities.getDefaultStorageLocation(getActivity()));
            storageLocationPref.setEnabled(false);
        }
        updateStorageSummary();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so changes are only handled while the
        // fragment is resumed.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        // Removes the backup category on every resume, so it never appears.
        getPreferenceScreen().removePreference(backupCategory);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.drawer_settings);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for a change to any key, not only the storage location.
        updateStorageSummary();
        if (needsStoragePermission()) {
            requestStoragePermission();
        }

    }

    private void requestStoragePermission() {
        storageAccessRequested = true;
        // The flag is set before the request, so needsStoragePermission returns false from then on
        // and a later change does not ask again.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 115);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(getResources().getString(R.string.preference_key_storage_location))) {
            final String newLocation;
            // A value that is not a String is recorded as an empty string in the analytics event.
            if (newValue instanceof String) {
                newLocation = (String) newValue;
            } else {
                newLocation = "";
            }

            Analytics.track(Events.Settings.STORAGE_LOCATION_CHANGED, "newLocation", newLocation);
        }
        // Returning true lets every change be saved, including ones to keys that are not handled
        // above.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the cache-clearing entry shows the confirmation dialog; clicks on other entries are
        // still reported as handled.
        if (preference.getKey().equals(getString(R.string.preference_clear_locker_cache))) {
            new ConfirmRefreshDialogFragment().show(getFragmentManager(), null);
        }
        return true;
    }
}
