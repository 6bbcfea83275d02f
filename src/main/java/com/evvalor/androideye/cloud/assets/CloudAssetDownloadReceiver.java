package com.evvalor.androideye.cloud.assets;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evvalor.utilities.DebugLogger;

/**
 * Waits for the download of a file asset: when the download manager reports it complete, the
 * asset's row gets the local path of the file and its update time, and the receiver unregisters.
 */
public class CloudAssetDownloadReceiver extends BroadcastReceiver {
	private final Context context;
	private final AssetDatabase database;

	public CloudAssetDownloadReceiver(Context context, AssetDatabase database) {
		this.context = context;
		this.database = database;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		CachedAsset asset = database.findByDownloadId(downloadId);
		// Completions of other downloads (other assets have receivers of their own) are left alone.
		if (asset == null) {
			return;
		}
		this.context.unregisterReceiver(this);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
		try {
			if (cursor != null && cursor.moveToFirst()
					&& cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
				asset.localPath = localUri == null ? null : Uri.parse(localUri).getPath();
				asset.downloadId = downloadId;
				asset.lastUpdated = System.currentTimeMillis();
				database.updateAsset(asset);
				DebugLogger.logDebugIfEnabled(CloudAssetDownloadReceiver.class, "Asset '%s' downloaded to %s", asset.Name, asset.localPath);
			} else {
				// The asset stays stale, so the next refresh downloads it again.
				DebugLogger.logWarning(CloudAssetDownloadReceiver.class, "Download of asset '%s' failed", asset.Name);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
