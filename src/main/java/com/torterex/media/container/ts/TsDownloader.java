package com.torterex.media.container.ts;

import com.torterex.media.loader.BaseDownloader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.util.Segment;

import java.io.IOException;

/**
 * Fills segments with TS data read from a {@link TsChunkReader}.
 */
public class TsDownloader extends BaseDownloader {
	private static final String TAG = TsDownloader.class.getSimpleName();

	private final TsChunkReader mTsChunkReader;

	public TsDownloader(TsChunkReader chunkReader, OnPlaybackReadyListener playbackReadyListener) {
		super(playbackReadyListener);
		mTsChunkReader = chunkReader;
	}

	@Override
	public void fill(Segment segment) throws IOException {
		// The null check must stay ahead of segment.buffer(). The loop stops once the segment
		// holds any data, on interrupt, or when the buffer is full.
		int emptyReads = 0;
		while (!Thread.currentThread().isInterrupted() // check for interruption
				&& segment != null // check for null buffer
				&& segment.size() < segment.buffer().capacity()) // check for full buffer
		{
			mTsChunkReader.read(segment.buffer());

			if (segment.size() > 0)
				break;
			// A looping reader returns 0 once as it rewinds; a second empty read is the end of
			// the data, which ends the downloader thread (StreamerBase.DownloaderRunnable).
			if (++emptyReads > 1)
				throw new IOException("end of TS data");
		}
		
		// Playback is signalled only when data was actually read.
		if (segment != null && segment.size() > 0) {
			notifyPlaybackReady();
		}
	}
}
