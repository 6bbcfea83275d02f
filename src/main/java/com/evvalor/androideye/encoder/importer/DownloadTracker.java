package com.evvalor.androideye.encoder.importer;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvalor.androideye.AndroidEyeApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the system downloads that the importer started, by DownloadManager id: the URL, named
 * long values (such as the id of the recording the file is for) and how often the download was
 * retried. Kept in shared preferences, because a download may finish after the app was stopped.
 */
public class DownloadTracker {
    private static final String URI = "uri";
    private static final String RETRIES = "retries";
    private static DownloadTracker instance;

    private final SharedPreferences preferences;

    public static synchronized DownloadTracker getInstance() {
        if (instance == null) {
            instance = new DownloadTracker(AndroidEyeApplication.getInstance());
        }
        return instance;
    }

    DownloadTracker(Context context) {
        preferences = context.getSharedPreferences("com.evvalor.androideye.encoder.importer.DownloadTracker", Context.MODE_PRIVATE);
    }

    private static String key(long downloadId, String name) {
        return downloadId + "." + name;
    }

    /**
     * Starts tracking a download; returns the id its values are kept under.
     */
    public synchronized long addDownload(long downloadId, String uri) {
        preferences.edit().putString(key(downloadId, URI), uri).putLong(key(downloadId, RETRIES), 0L).apply();
        return downloadId;
    }

    public synchronized boolean isTracked(long downloadId) {
        return preferences.contains(key(downloadId, URI));
    }

    public synchronized String getUri(long downloadId) {
        return preferences.getString(key(downloadId, URI), null);
    }

    public synchronized long getLong(long downloadId, String name, long defaultValue) {
        return preferences.getLong(key(downloadId, name), defaultValue);
    }

    public synchronized void putLong(long downloadId, String name, long value) {
        preferences.edit().putLong(key(downloadId, name), value).apply();
    }

    public synchronized long getRetryCount(long downloadId) {
        return getLong(downloadId, RETRIES, 0L);
    }

    public synchronized void incrementRetryCount(long downloadId) {
        putLong(downloadId, RETRIES, getRetryCount(downloadId) + 1);
    }

    /**
     * Moves everything kept for a download to the id of the download that replaces it.
     */
    public synchronized void replaceDownloadId(long oldId, long newId) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : entriesOf(oldId).entrySet()) {
            String name = entry.getKey().substring(entry.getKey().indexOf('.') + 1);
            editor.remove(entry.getKey());
            if (entry.getValue() instanceof String) {
                editor.putString(key(newId, name), (String) entry.getValue());
            } else if (entry.getValue() instanceof Long) {
                editor.putLong(key(newId, name), (Long) entry.getValue());
            }
        }
        editor.apply();
    }

    public synchronized void remove(long downloadId) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : entriesOf(downloadId).keySet()) {
            editor.remove(key);
        }
        editor.apply();
    }

    private Map<String, ?> entriesOf(long downloadId) {
        Map<String, Object> entries = new HashMap<>();
        String prefix = downloadId + ".";
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                entries.put(entry.getKey(), entry.getValue());
            }
        }
        return entries;
    }
}
