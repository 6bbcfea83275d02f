/*
 * Keeps camera passwords in the default SharedPreferences as one string set of "id,password"
 * entries. Every read parses the whole set into a map, and every write parses, updates and stores
 * the whole set again.
 */
package com.torterex.wsdk.domain.camera.network.wifipair;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.collection.ArrayMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Hero4PasswordProvider
{
    private static final String PREF_KEY_HERO_4_PASSWORDS = "pref_key_hero_4_passwords";
    private SharedPreferences mPreferences;

    public Hero4PasswordProvider(Context context)
    {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        for (Map.Entry<String, String> entry : parsePasswordStore().entrySet()) {
        }

    }

    /**
     * @param cameraId the camera identifier the password is stored under
     * @param password the password of the camera
     */
    public void putPassword(String cameraId, String password)
    {
        // Reads the full store, changes it and writes it back; an id that is already present gets
        // its password replaced.
        final Map<String, String> passwordStore = parsePasswordStore();
        passwordStore.put(cameraId, password);
        writePasswordStore(passwordStore);
    }

    public String getPassword(String cameraId)
    {
        {
            // Null when the id has no stored entry.
            return parsePasswordStore().get(cameraId);
        }
    }

    private Map<String, String> parsePasswordStore()
    {
        Map<String, String> passwordStore = new ArrayMap<>();
        // A missing key yields an empty set, and so an empty map.
        Set<String> passwordPairs = mPreferences.getStringSet(PREF_KEY_HERO_4_PASSWORDS, new HashSet<String>());
        for (String passwordPair : passwordPairs) {
            // Limit 2 splits at the first comma only, so "cam1,ab,c" gives id "cam1" and password
            // "ab,c"; an entry with no comma is dropped by the check below.
            String[] parts = passwordPair.split(",", 2);
            if (parts.length == 2) {
                passwordStore.put(parts[0], parts[1]);
            }
        }
        return passwordStore;
    }

    private void writePasswordStore(Map<String, String> passwordStore)
    {
        Set<String> set = new HashSet<>();
        for (Map.Entry<String, String> entry : passwordStore.entrySet()) {
            set.add(entry.getKey() + "," + entry.getValue());
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        mPreferences.edit().putStringSet(PREF_KEY_HERO_4_PASSWORDS, set).apply();
    }
}
