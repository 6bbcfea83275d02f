package com.torterex.media.container.ts;

import com.torterex.media.loader.BaseDownloader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.util.Segment;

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
	public void fill(Segment segment) {
		// The null check must stay ahead of segment.buffer(). The loop stops once the segment
		// holds any data, on interrupt, or when the buffer is full.
		while (!Thread.currentThread().isInterrupted() // check for interruption
				&& segment != null // check for null buffer
				&& segment.size() < segment.buffer().capacity()) // check for full buffer
		{
				mTsChunkReader.read(segment.buffer());

			if (segment.size() > 0)
				break;
		}
		
		// Playback is signalled only when data was actually read.
		if (segment != null && segment.size() > 0) {
			notifyPlaybackReady();
		}
	}
}
