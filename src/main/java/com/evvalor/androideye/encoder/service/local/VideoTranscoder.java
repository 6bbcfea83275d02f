package com.evvalor.androideye.encoder.service.local;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.GLES20;

import com.evvalor.android.androidmedia.VideoEncoder;
import com.evvalor.android.playback.MediaInfo;
import com.evvalor.android.playback.PlaybackRenderer;
import com.evvalor.android.playback.TrackFactory;
import com.evvalor.androideye.composite.AvcFormatFactory;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Resolution;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes the span [start, end) of a video to an MP4 file no larger than a given box, emitting
 * progress from 0 to 1. A source that already fits has its samples copied as they are, from the
 * key frame at or before the start; a larger one is decoded, drawn at the smaller size and encoded
 * again at 30 fps, and its audio copied beside it. Work runs on the subscribing thread.
 */
class VideoTranscoder implements Observable.OnSubscribe<Float>
{
    private static final int FRAME_RATE = 30;
    private static final int BIT_RATE = 4000000;
    /** Share of the progress taken by drawing and encoding; copying the audio takes the rest. */
    private static final float RENDER_SHARE = 0.9f;

    private final Context context;
    private final Uri source;
    private final File output;
    private final int maxWidth;
    private final int maxHeight;
    private final int startMs;
    private final int endMs;

    /**
     * @param maxWidth  Largest width of a landscape output; a portrait output swaps the box.
     * @param maxHeight Largest height of a landscape output.
     * @param startMs   Start of the span; 0 for the beginning.
     * @param endMs     End of the span; -1 for the end of the video.
     */
    VideoTranscoder(Context context, Uri source, File output, int maxWidth, int maxHeight, int startMs, int endMs)
    {
        this.context = context;
        this.source = source;
        this.output = output;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    /**
     * The span that is written, clamped to the video: [max(0, start), end or the duration). An
     * empty span is an error.
     */
    static int[] clampRange(int startMs, int endMs, long durationMs)
    {
        int start = Math.max(0, startMs);
        int end = (endMs < 0 || endMs > durationMs) ? (int) durationMs : endMs;
        if (start >= end)
        {
            throw new IllegalArgumentException("Empty range " + startMs + ".." + endMs + " of " + durationMs);
        }
        return new int[] {start, end};
    }

    /**
     * The largest even size of the video's aspect that fits the box, turned to the video's
     * orientation; a video that fits keeps its size. 3840x2160 in 1920x1080 gives 1920x1080,
     * 1080x1920 gives 1080x1920, 1440x1080 gives 1440x1080.
     */
    static Resolution fitWithin(int width, int height, int maxWidth, int maxHeight)
    {
        int boxWidth = width >= height ? maxWidth : Math.min(maxWidth, maxHeight);
        int boxHeight = width >= height ? maxHeight : Math.max(maxWidth, maxHeight);
        double scale = Math.min(1.0, Math.min(boxWidth / (double) width, boxHeight / (double) height));
        return new Resolution(even(width * scale), even(height * scale));
    }

    private static int even(double size)
    {
        return Math.max(2, ((int) Math.round(size)) & ~1);
    }

    @Override
    public void call(Subscriber<? super Float> subscriber)
    {
        try
        {
            MediaInfo info = TrackFactory.getMediaInfo(context, source);
            if (info == null || info.getDisplayWidth() <= 0 || info.getDisplayHeight() <= 0)
            {
                throw new IOException("Not a readable video: " + source);
            }
            int[] range = clampRange(startMs, endMs, info.getDuration());
            Resolution size = fitWithin(info.getDisplayWidth(), info.getDisplayHeight(), maxWidth, maxHeight);
            boolean fits = size.getWidth() >= info.getDisplayWidth() - 1 && size.getHeight() >= info.getDisplayHeight() - 1;

            DebugLogger.logDebugIfEnabled(this, "Transcode %s [%d, %d) %dx%d -> %dx%d (%s)", source, range[0], range[1],
                                          info.getDisplayWidth(), info.getDisplayHeight(), size.getWidth(), size.getHeight(),
                                          fits ? "copy" : "encode");

            boolean finished;
            if (fits)
            {
                finished = copySamples(subscriber, source, null, range[0], range[1], info.getRotation(), 0f, 1f);
            }
            else
            {
                File video = new File(output.getPath() + ".video.mp4");
                try
                {
                    finished = render(subscriber, size, range[0], range[1], video)
                               && copySamples(subscriber, Uri.fromFile(video), source, range[0], range[1], 0,
                                              RENDER_SHARE, 1f);
                }
                finally
                {
                    video.delete();
                }
            }

            if (!finished)
            {
                output.delete();
                throw new IOException("Transcode canceled");
            }
            if (!subscriber.isUnsubscribed())
            {
                subscriber.onNext(1f);
                subscriber.onCompleted();
            }
        }
        catch (IOException | RuntimeException e)
        {
            output.delete();
            if (!subscriber.isUnsubscribed())
            {
                subscriber.onError(e);
            }
        }
    }

    /**
     * Draws each 30 fps frame of the span through a PlaybackRenderer into a surface encoder. Returns
     * false when the subscriber left before the end.
     */
    private boolean render(Subscriber<? super Float> subscriber, Resolution size, int start, int end, File video)
        throws IOException
    {
        MediaFormat format = AvcFormatFactory.createAvcFormat(0, size.getWidth(), size.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        VideoEncoder encoder = new VideoEncoder(context, format, null, video);
        encoder.prepare();

        PlaybackRenderer renderer;
        try
        {
            encoder.swapBuffers();

            renderer = new PlaybackRenderer(context, 0);
            renderer.addSource(source);
            renderer.initialize();
            renderer.resize(size.getWidth(), size.getHeight());
        }
        catch (Throwable e)
        {
            encoder.release();
            throw e;
        }

        int totalFrames = (int) Math.ceil((end - start) * FRAME_RATE / 1000.0);
        try
        {
            for (int frame = 0; frame < totalFrames; frame++)
            {
                if (subscriber.isUnsubscribed())
                {
                    return false;
                }
                encoder.drainEncoder(false);
                long nanos = TimeUnit.SECONDS.toNanos(1) * frame / FRAME_RATE;

                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                renderer.seekTrack(0, start + (int) (nanos / 1000000L));
                renderer.getMediaRenderer(0).update();
                renderer.redraw();

                encoder.pushFrame(nanos);
                subscriber.onNext(RENDER_SHARE * (frame + 1) / totalFrames);
            }
            return true;
        }
        finally
        {
            encoder.drainEncoder(true);
            renderer.release();
            encoder.release();
        }
    }

    /**
     * Copies the samples of the span into the output: the video track of videoSource from the key
     * frame at or before start, and the audio track of audioSource (videoSource when null) from
     * start, each up to end, shifted so that the first video sample is at 0. Returns false when the
     * subscriber left before the end.
     */
    private boolean copySamples(Subscriber<? super Float> subscriber, Uri videoSource, Uri audioSource,
                                int start, int end, int rotation, float progressFrom, float progressTo)
        throws IOException
    {
        long startUs = TimeUnit.MILLISECONDS.toMicros(start);
        long endUs = TimeUnit.MILLISECONDS.toMicros(end);
        // A separate video file starts at the span's start, the source at 0.
        long videoOffsetUs = audioSource == null ? 0 : startUs;

        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try
        {
            video.setDataSource(context, videoSource, null);
            audio.setDataSource(context, audioSource == null ? videoSource : audioSource, null);
            int videoTrack = findTrack(video, "video/");
            int audioTrack = findTrack(audio, "audio/");
            if (videoTrack < 0)
            {
                throw new IOException("No video track in " + videoSource);
            }

            muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);
            int videoOut = muxer.addTrack(video.getTrackFormat(videoTrack));
            int audioOut = audioTrack < 0 ? -1 : muxer.addTrack(audio.getTrackFormat(audioTrack));
            muxer.start();
            muxerStarted = true;

            video.selectTrack(videoTrack);
            video.seekTo(startUs - videoOffsetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long baseUs = Math.max(0, video.getSampleTime()) + videoOffsetUs;
            if (audioTrack >= 0)
            {
                audio.selectTrack(audioTrack);
                audio.seekTo(Math.max(startUs, baseUs), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean videoDone = false;
            boolean audioDone = audioTrack < 0;
            while (!videoDone || !audioDone)
            {
                if (subscriber.isUnsubscribed())
                {
                    return false;
                }
                long videoTime = videoDone ? Long.MAX_VALUE : video.getSampleTime() + videoOffsetUs;
                long audioTime = audioDone ? Long.MAX_VALUE : audio.getSampleTime();
                // The earlier sample goes first, so the tracks stay interleaved.
                boolean takeVideo = !videoDone && (audioDone || videoTime <= audioTime);
                MediaExtractor extractor = takeVideo ? video : audio;
                long time = takeVideo ? videoTime : audioTime;
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0 || time >= endUs)
                {
                    if (takeVideo)
                    {
                        videoDone = true;
                    }
                    else
                    {
                        audioDone = true;
                    }
                    continue;
                }
                if (time < baseUs)
                {
                    // Audio ahead of the first key frame is left out.
                    extractor.advance();
                    continue;
                }
                info.set(0, size, time - baseUs,
                         (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(takeVideo ? videoOut : audioOut, buffer, info);
                extractor.advance();

                if (takeVideo)
                {
                    float done = (time - baseUs) / (float) Math.max(1, endUs - baseUs);
                    subscriber.onNext(progressFrom + (progressTo - progressFrom) * Math.min(1f, done));
                }
            }
            return true;
        }
        finally
        {
            video.release();
            audio.release();
            if (muxer != null)
            {
                try
                {
                    if (muxerStarted)
                    {
                        muxer.stop();
                    }
                }
                catch (IllegalStateException e)
                {
                    DebugLogger.logErrorWithThrowable(this, e, "Muxer stop failed");
                }
                muxer.release();
            }
        }
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix)
    {
        for (int i = 0; i < extractor.getTrackCount(); i++)
        {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix))
            {
                return i;
            }
        }
        return -1;
    }
}
