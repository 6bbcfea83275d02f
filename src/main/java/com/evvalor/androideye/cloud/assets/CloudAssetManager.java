/*
 * Serves cached assets by name and refreshes them in the background. openAsset reads a currently
 * valid asset from AssetDatabase, returning text content as UTF-8 bytes, or the downloaded file,
 * unwrapped when it starts with a gzip header. refreshAssets selects names that are unknown or
 * older than eight hours and fetches the collection in one AssetFetchTask. AssetUpdateCallback
 * then stores each result: text assets are written straight to the database, while non-text assets
 * whose Content (a URI) changed are queued with DownloadManager, recorded in the Downloads table,
 * and watched by a CloudAssetDownloadReceiver.
 */
package com.evvalor.androideye.cloud.assets;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evvalor.cloudsdk.assets.Asset;
import com.evvalor.cloudsdk.assets.AssetsRequest;
import com.evvalor.cloudsdk.transport.CloudHttpDefines;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.TaskRunner;
import com.evvalor.utilities.task.BackgroundTask;
import com.evvalor.utilities.task.Outcome;
import com.evvalor.utilities.task.Callback;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class CloudAssetManager {

	private static CloudAssetManager instance;
	/**
	 * Eight hours is 28,800,000 ms; isStale compares elapsed time against it.
	 */
	private static final long updateIntervalMillis = TimeUnit.MILLISECONDS.convert(8, TimeUnit.HOURS);

	// =========================== Fields ===========================
	private AssetDatabase database;
	private Context context;

	// =========================== Constructor ===========================
	private CloudAssetManager(Context context) {
		database = new AssetDatabase(context);
		this.context = context;
	}

	/**
	 * Lazily created without synchronization; the context given on later calls is ignored.
	 */
	public static CloudAssetManager getInstance(Context context) {
		if (instance == null) {
			instance = new CloudAssetManager(context);
		}
		return instance;
	}

	// =========================== Methods ===========================
	public InputStream openAsset(String assetName) {
		// Stays null when there is no valid asset, when neither content nor localPath is
		// available, or when the file fails to open; callers close the returned stream.
		InputStream stream = null;
		CachedAsset asset = getValidAsset(assetName);
		if (asset != null) {
			if (asset.IsTextContent && asset.Content != null) {
				try {
					stream = new ByteArrayInputStream(asset.Content.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new CloudHttpDefines.CharsetUnsupportedException(e);
				} // Should never happen
			} else if (asset.localPath != null) {
				stream = openCachedFile(asset);
			}
		}
		return stream;
	}

	/**
	 * On FileNotFoundException the constructor threw before assignment, so null is returned; on an
	 * IOException while checking the header the file is closed and null is returned.
	 */
	private InputStream openCachedFile(CachedAsset asset) {
		InputStream wrappedStream = null;
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(asset.localPath);
			wrappedStream = wrapIfGzipped(stream);
		} catch (FileNotFoundException e) {
			DebugLogger.logErrorWithThrowable(CloudAssetManager.class, e, "Failed to find asset '%s'", asset.localPath);
			wrappedStream = stream;
		} catch (IOException e) {
			DebugLogger
				.logErrorWithThrowable(CloudAssetManager.class, e, "Failed creating gzip stream for asset '%s'", asset.localPath);
			e.printStackTrace();
			Checks.closeQuietly(stream);
		}
		return wrappedStream;
	}

	/**
	 * If a GZIP magic number is found in the input stream, wrap it in a {@link GZIPInputStream}, otherwise return a
	 * stream with the same content.
	 * 
	 * @param stream
	 *            the stream to inspect.
	 * @return A GZIPInputStream, or a stream with the unchanged content.
	 * @throws IOException
	 *             if reading the stream fails.
	 */
	private InputStream wrapIfGzipped(InputStream stream) throws IOException {
		// Two bytes are read and compared in native byte order; the pushback buffer of 2 lets both
		// be returned so the stream handed back starts at the first byte.
		ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder());
		PushbackInputStream pushbackStream = new PushbackInputStream(stream, 2);
		if (2 == pushbackStream.read(buffer.array())) {
			short magicNumber = buffer.getShort();
			pushbackStream.unread(buffer.array());
			if (magicNumber == (short) GZIPInputStream.GZIP_MAGIC) {
				return new GZIPInputStream(pushbackStream);
			}
		}
		return pushbackStream;
	}

	public CachedAsset getValidAsset(String assetName) {
		CachedAsset asset = database.findByName(assetName);
		// Validity is judged by the asset's own isWithinValidTime at the current time, so expired
		// rows read as absent.
		if (asset == null || !asset.isWithinValidTime(System.currentTimeMillis())) {
			asset = null;
		}
		return asset;
	}

	/**
	 * Unknown names get a new CachedAsset holding only Name (rowId stays -1), stored ones are
	 * queued only when stale, and one fetch serves the whole batch; nothing runs when none
	 * qualify.
	 */
	public void refreshAssets(String... names) {
		ArrayList<CachedAsset> staleAssets = new ArrayList<CachedAsset>();
		for (String name : names) {
			CachedAsset staleAsset = database.findByName(name);
			if (staleAsset == null) {
				// This is our first time to receive this asset
				CachedAsset newAsset = new CachedAsset();
				newAsset.Name = name;
				staleAssets.add(newAsset);
			} else if (isStale(staleAsset)) {
				staleAssets.add(staleAsset);
			}
		}
		if (!staleAssets.isEmpty()) {
			AssetFetchTask fetchTask = new AssetFetchTask();
			TaskRunner.execute(fetchTask.listen(new AssetUpdateCallback(staleAssets)));

		}
	}

	private boolean isStale(CachedAsset asset) {
		DebugLogger.logDebugIfEnabled(CloudAssetManager.class,
			"'%s' last updated %s (waits %s to update)",
			asset.Name,
			DateUtils.getRelativeTimeSpanString(asset.lastUpdated, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, 0),
			DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(updateIntervalMillis)));
		// Strictly greater: an asset updated nine hours ago gives 32,400,000 > 28,800,000 and is
		// stale, exactly eight hours is not, and the default LastUpdated of 0 is always stale.
		return ((System.currentTimeMillis() - asset.lastUpdated) > updateIntervalMillis);
	}

	private class AssetUpdateCallback implements Callback<Outcome<List<Asset>>> {

		final List<CachedAsset> pending;

		public AssetUpdateCallback(List<CachedAsset> pending) {
			this.pending = pending;
		}

		@Override
		public void onResult(Outcome<List<Asset>> outcome) {
			// A failed fetch changes nothing, so the pending assets stay stale for the next
			// refresh.
			if (outcome.isSuccess()) {
				// If the response repeats a name, the later entry wins.
				HashMap<String, Asset> received = indexByName(outcome.value);
				for (CachedAsset cachedAsset : pending) {
					Asset fetched = received.get(cachedAsset.Name);
					if (fetched != null) {
						boolean isContentUpdated = false;
						// A new asset is inserted with every fetched field and counted as changed.
						if (isNotYetStored(cachedAsset)) {
							cachedAsset.copyFieldsFrom(fetched);
							cachedAsset.rowId = database.insertAsset(cachedAsset);
							isContentUpdated = true;
						} else {
							// For a stored asset, changed Content decides whether a non-text asset
							// is downloaded again.
							isContentUpdated = ! TextUtils.equals(cachedAsset.Content, fetched.Content);
						}
						if (fetched.IsTextContent) {
							applyAsset(cachedAsset, fetched);
						} else if (isContentUpdated) {
							DebugLogger.logDebugIfEnabled(CloudAssetManager.this, "Found non-text resource, starting download");
							// Content is excluded so the stored value stays as it was while the
							// fetched URI goes to startDownload; lastUpdated is not advanced on
							// this path.
							cachedAsset.copyFieldsFrom(fetched, "Content");
							database.updateAsset(cachedAsset);
							startDownload(cachedAsset, fetched.Content);
						} else {
							DebugLogger
								.logDebugIfEnabled(CloudAssetManager.this, "Skipping download for asset '%s'\n - Content (%s) has not changed.", fetched.Name, fetched.Content);
							// Unchanged non-text content refreshes metadata and lastUpdated
							// without downloading.
							applyAsset(cachedAsset, fetched);
						}

					} else {
						// Names missing from the response leave their rows untouched.
						DebugLogger.logDebugIfEnabled(CloudAssetManager.class, "Failed to find asset for name '%s'", cachedAsset.Name);
					}
				}
			}
		}

		private boolean isNotYetStored(CachedAsset cachedAsset) {
			return cachedAsset.rowId == -1;
		}

		private HashMap<String, Asset> indexByName(List<Asset> received) {
			HashMap<String, Asset> index = new HashMap<String, Asset>();
			for (Asset asset : received) {
				index.put(asset.Name, asset);
			}
			return index;
		}

		private void applyAsset(CachedAsset cachedAsset, Asset fetched) {
			cachedAsset.copyFieldsFrom(fetched);
			cachedAsset.lastUpdated = System.currentTimeMillis();
			database.updateAsset(cachedAsset);
		}

		/**
		 * The download runs with no notification and outside the Downloads UI; a constraint
		 * failure while recording it is logged, not thrown, and a new receiver is registered for
		 * each download started.
		 */
		private void startDownload(CachedAsset cachedAsset, String uri) {
			Uri source = Uri.parse(uri);
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(source);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			request.setVisibleInDownloadsUi(false);
			long downloadId = manager.enqueue(request);
			try {
				database.recordDownload(cachedAsset, downloadId);
			} catch (SQLiteConstraintException e) {
				DebugLogger.logErrorWithThrowable(CloudAssetManager.class, e,
					String.format("Failed tracking download for asset %s (%d)", cachedAsset.Name, cachedAsset.rowId));
			}
			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			CloudAssetDownloadReceiver listener = new CloudAssetDownloadReceiver(context, database);
			context.registerReceiver(listener, filter);
		}

	}

	/**
	 * Runs the collection fetch off the calling thread, and its list reaches AssetUpdateCallback
	 * through listen.
	 */
	private static class AssetFetchTask extends BackgroundTask<Void, Void, List<Asset>> {

		@Override
		protected List<Asset> compute(Void... params) {
			AssetsRequest request = new AssetsRequest();
			return request.fetchCollection("coachseye");
		}

	}

}
