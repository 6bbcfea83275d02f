/*
 * Streams live HLS video from a camera by running one step of a two-state machine on each fill
 * call. FetchPlaylist sleeps briefly, downloads the m3u8 playlist, takes the number of its last
 * .ts entry and queues it, trimming backlog and discarding stale numbers; once the queue is
 * non-empty it switches state. FetchTsSegment polls one number, downloads that segment into the
 * player's Segment buffer, records it as the last downloaded number and switches back when the
 * queue empties. The queue, the last downloaded number and the state field are plain fields shared
 * by both states.
 */
package com.torterex.wsdk.domain.streaming.downloader;

import android.text.TextUtils;

import com.torterex.common.Log;
import com.torterex.media.loader.BaseDownloader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.util.Segment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class HlsDownloader extends BaseDownloader {
	public static final String TAG = HlsDownloader.class.getSimpleName();

	private static final String PLAYLIST = "playlist";
	private static final String prefix = "amba_hls-";

	private static final String HTTP = "http";

	private static final String NEW_LINE = "\n";
	private static final String EMPTY = "";

	private static final String DOT_TS = ".ts";

	private static final String PLAYLIST_M3U8 = "playlist.m3u8";

	private static final String SLASH_D = "\\D";

	private static final String FRONT_SLASH = "/";
	/**
	 * Numbering restarts at this value, so a playlist number of 1 skips the gap check that would
	 * otherwise clear the queue.
	 */
	private static final int FIRST_SEGMENT_NUMBER_AFTER_WRAPAROUND = 1;

	/**
	 * Most queued numbers kept after trimming, and also the largest forward jump from the newest
	 * queued number before the queue is cleared.
	 */
	private static final int FALL_BEHIND_ALLOWED_DELTA = 3;

	private final DownloadState mFetchPlaylist = new FetchPlaylist();
	private final DownloadState mFetchSegment = new FetchTsSegment();

	protected DownloadState mDownloadState = mFetchPlaylist;
	private Queue<Long> mSegmentsToDownload = new LinkedList<Long>();

	/**
	 * -1 means nothing has been downloaded yet; FetchPlaylist then skips trimming and gap checks.
	 */
	private long mLastSegmentDownloaded = -1;

	private final byte[] mReadBuffer = new byte[4096];

	private final String ts_download_url;
	private DefaultHttpClient mHttpClient = GoProHttpClient.newInstance(HLS_PORT);
	private final String m3u8_url;

	/**
	 * Pause in milliseconds before each playlist poll.
	 */
	private static final int SLEEP_8_FRAMES = 50;

	/**
	 * @param ip
	 *            Ip address of camera to connect to
	 * @param listener
	 */
	public HlsDownloader(String ip, OnPlaybackReadyListener listener) {
		super(listener);
		this.mDownloadState = mFetchPlaylist;
		ts_download_url = HTTP + "://" + ip + ":" + HLS_PORT + "/live/";
		m3u8_url = ts_download_url + "amba.m3u8";
	}

	@Override
	public void fill(Segment segment) throws InterruptedException {
		mDownloadState.execute(segment);
	}

	/**
	 * Sleep a little bit before checking the playlist again.
	 * 
	 * @throws InterruptedException
	 */
	private void sleepUntilSegmentAvailable() throws InterruptedException {
		Thread.sleep(SLEEP_8_FRAMES);

	}

	/**
	 * Turns every read failure into a NumberFormatException carrying the URL, so FetchPlaylist
	 * handles network errors and parse errors in one catch.
	 */
	private long getSegmentNumberFromPlaylist() {
		String playlistContent;
		try {
			playlistContent = readM3U8();
		} catch (ConnectException ce) {
			throw new NumberFormatException(this.m3u8_url + ": ConnectException");
		} catch (SocketTimeoutException se) {
			throw new NumberFormatException(this.m3u8_url + ": SocketTimeoutException");
		} catch (Exception e) {
			throw new NumberFormatException(this.m3u8_url + ": Exception " + e.toString());
		}
		String url = getLastUrl(playlistContent);
		return getTSNumber(url);
	}

	private String readM3U8() throws ConnectException, IOException {
		HttpGet httpGet = new HttpGet(m3u8_url);
		HttpResponse httpResponse = mHttpClient.execute(httpGet);

		int rc = httpResponse.getStatusLine().getStatusCode();
		// Accepts only 2xx codes; integer division maps e.g. 204 to 2 and 304 to 3.
		if (rc / 100 != 2) {
			httpGet.abort();
			throw new IOException("readM3U8 HTTP error " + rc);
		}

		// Each line is re-terminated with a newline so that getLastUrl can split the text again.
		BufferedReader input = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()), 32 * 1024);
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = input.readLine()) != null) {
				sb.append(line).append(NEW_LINE);
			}
		} finally {
			input.close();
		}
		return sb.toString();
	}

	private void fillSegment(String urlString, boolean tcpEnabled, Segment segment) throws ConnectException, FileNotFoundException, SocketTimeoutException, IOException {

		int bytesRead = 0;
		InputStream in = null;
		HttpGet httpGet = new HttpGet(urlString);
		try {

			HttpResponse httpResponse = mHttpClient.execute(httpGet);

			int rc = httpResponse.getStatusLine().getStatusCode();
			// Only codes of 400 and above are rejected here, unlike the 2xx check in readM3U8.
			if (rc >= 400) {
				httpGet.abort();
				throw new IOException("transferSegment HTTP error " + rc);
			}
			if (Thread.currentThread().isInterrupted()) {
				return;
			}

			in = new BufferedInputStream(httpResponse.getEntity().getContent());

			// Stops at end of stream, at a full segment or on interruption; a chunk larger than
			// the room left makes put throw BufferOverflowException.
			while ((bytesRead = in.read(mReadBuffer)) != -1 && !segment.isFull() && !Thread.currentThread().isInterrupted()) {
				segment.buffer().put(mReadBuffer, 0, bytesRead);
			}

		} catch (ConnectException ce) {
			throw ce;
		} catch (BufferOverflowException boe) {
			// Overflow is logged and swallowed, leaving the partly filled segment for the caller
			// to report as ready.
			Log.w(TAG, "fillSegment BufferOverflowException, segid/pos/size/bytesLastRead" + segment.id() + "," + segment.buffer().position() + "," + segment.buffer().capacity() + "," + bytesRead);
		} catch (FileNotFoundException fe) {
			throw fe;
		} catch (SocketTimeoutException se) {
			throw se;
		} catch (IOException e) {
			throw e;
		} finally {
			// Runs on every exit, including success and the early return on interruption.
			httpGet.abort();
		}
	}

	long getTSNumber(String lastUrl) {
		String toBeExtractedFrom = lastUrl;
		if (TextUtils.isEmpty(lastUrl)) {
			throw new NumberFormatException("URL is empty");
		}
		int lastSlashPos = toBeExtractedFrom.lastIndexOf(FRONT_SLASH);
		// For .../live/amba_hls-42.ts the substring runs from after the last slash to the end of
		// the first .ts, giving amba_hls-42.ts; removing .ts and all non-digits leaves 42, and if
		// no digits remain parseLong throws NumberFormatException.
		int lastDotTSPosition = toBeExtractedFrom.indexOf(DOT_TS) + 3;
		String segmentNumberString = toBeExtractedFrom.substring(lastSlashPos + 1, lastDotTSPosition).replaceAll(DOT_TS, EMPTY).replaceAll(SLASH_D, EMPTY);
		return Long.parseLong(segmentNumberString);
	}

	String createUrlByNumber(long segmentNumber) {
		// Inverse of getTSNumber: 42 gives the live base URL followed by amba_hls-42.ts.
		return ts_download_url + prefix + segmentNumber + DOT_TS;
	}

	/**
	 * Returns the last line containing .ts, prefixed with the live base URL when it is relative;
	 * the result is empty if no such line was seen before the end or an interruption.
	 */
	String getLastUrl(String playlist) {
		String result = EMPTY;

		Scanner scanner = null;
		try {
			scanner = new Scanner(playlist);

			while (scanner.hasNextLine()) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				String line = scanner.nextLine();
				if (line.startsWith(PLAYLIST)) {
					line.replace(PLAYLIST_M3U8, EMPTY);
				} else {
					if (line.contains(DOT_TS)) {
						result = line;
						if (!line.startsWith(HTTP)) {
							result = this.ts_download_url + result;
						}
					}
				}
			}

		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}

		return result;
	}

	/**
	 * Playlist-polling state; after any outcome it moves to fetching as long as some number is
	 * queued.
	 */
	private class FetchPlaylist implements DownloadState {
		@Override
		public void execute(Segment segment) throws InterruptedException {
			long segmentNumber = -1;
			try {
				sleepUntilSegmentAvailable();
				segmentNumber = getSegmentNumberFromPlaylist();

				if (mLastSegmentDownloaded != segmentNumber) {
					// avoid adding duplicates
					// -1 arises when this downloader is created for the first
					// iteration
					if (mLastSegmentDownloaded != -1 && !mSegmentsToDownload.isEmpty()) {
						// Keeps only the newest three queued numbers: a queue of 5 drops its 2
						// oldest, and a queue of 3 or fewer gives zero or less, so nothing is
						// dropped.
						int toDrop = mSegmentsToDownload.size() - FALL_BEHIND_ALLOWED_DELTA;
						Log.i(TAG, "toDrop," + toDrop);
						while (toDrop-- > 0) {
							mSegmentsToDownload.poll();
						}

						if (mSegmentsToDownload.contains(segmentNumber)) {
							// don't add to queue
							Log.i(TAG, "avoid adding duplicate segno," + segmentNumber);
							// Returning still runs the finally block, so the state moves to
							// fetching the queued numbers.
							return;
						}

						// check for wraparound but discard older segments
						if (segmentNumber != FIRST_SEGMENT_NUMBER_AFTER_WRAPAROUND) {
							// Trimming keeps at least one number, so the queue is non-empty here
							// and last ends up non-null.
							Long last = null;
							// find newest (last) segment
							for (Long n : mSegmentsToDownload) {
								last = n;
							}

							long diff = segmentNumber - last;
							// With newest queued 10, playlist number 12 is simply appended, while
							// 8 (behind) or 15 (more than 3 ahead) empties the queue first, so
							// only the new number remains.
							if (diff < 0 || diff > FALL_BEHIND_ALLOWED_DELTA) {
								Log.i(TAG, "dropping due to diff," + diff);

								// clear all
								mSegmentsToDownload.clear();
							}
						}
					}

					mSegmentsToDownload.add(segmentNumber);
				}
			} catch (NumberFormatException nfe) {
				// Network and parse failures are only logged; the next fill call polls the
				// playlist again.
				Log.e(TAG, "segment number", nfe);
			} finally {
				if (!mSegmentsToDownload.isEmpty()) {
					mDownloadState = mFetchSegment;
				}
			}
		}
	}

	/**
	 * Segment-downloading state; every download attempt, successful or not, marks its number as
	 * last downloaded, so a failed segment is not requested again from this queue.
	 */
	private class FetchTsSegment implements DownloadState {
		@Override
		public void execute(Segment segment) {

			Long segmentNumber = mSegmentsToDownload.poll();
			if (segmentNumber == null) {
				// An empty queue returns without touching the segment or the state.
				return;
			}
			if (segment.size() > 0) {
				Log.w(TAG, "segbuf size," + segment.size());
			}
			String url = createUrlByNumber(segmentNumber);
			try {
				fillSegment(url.trim(), false, segment);

				// Reached only when no exception escaped; the segment may still be partial if
				// overflow or interruption stopped the read.
				notifyPlaybackReady();
			} catch (ConnectException e) {
				Log.e(TAG, "FetchTsSegment, " + url.trim(), e);
			} catch (FileNotFoundException fnfe) {
				Log.e(TAG, "FetchTsSegment, " + url.trim(), fnfe);
			} catch (SocketTimeoutException se) {
				Log.w(TAG, "FetchTsSegment SocketTimeoutException, " + url.trim());
				// The last value is how far the buffer ended past a 188-byte boundary, 188 being
				// the MPEG transport stream packet size.
				Log.w(TAG, "segment dl id/pos/leftover, " + segment.id() + "," + segment.buffer().position() + "," + segment.buffer().position() % 188);
			} catch (IOException e1) {
				Log.e(TAG, "FetchTsSegment, " + url.trim(), e1);
			} finally {
				mLastSegmentDownloaded = segmentNumber;
				if (mSegmentsToDownload.isEmpty()) {
					mDownloadState = mFetchPlaylist;
				}
			}

		}
	}

	/**
	 * One step of the downloader; fill delegates to whichever instance mDownloadState holds.
	 */
	public interface DownloadState {
		void execute(Segment segment) throws InterruptedException;
	}
}
