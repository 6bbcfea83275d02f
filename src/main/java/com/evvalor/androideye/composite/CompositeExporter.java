package com.evvalor.androideye.composite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES20;

import com.google.common.base.Preconditions;
import com.evvalor.android.androidmedia.TextureRenderer;
import com.evvalor.android.androidmedia.AudioTranscoder;
import com.evvalor.android.androidmedia.VideoEncoder;
import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectFactory;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectReader;
import com.evvalor.android.playback.PlaybackRenderer;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.critique.CritiqueInfo;
import com.evvalor.androideye.critique.CritiqueItem;
import com.evvalor.androideye.critique.DualCritiqueView;
import com.evvalor.androideye.critique.PlaybackEvent;
import com.evvalor.androideye.critique.TimedZoomEvent;
import com.evvalor.androideye.critique.tools.TrackDrawingFactory;
import com.evvalor.androideye.critique.tools.TimedTool;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.Tags;
import com.evvalor.androideye.playback.EventTimeline;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.MathUtils;
import com.evvalor.utilities.Resolution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

/**
 * Renders a critique's tracks, zoom and drawings into a 30 fps video, emitting progress fractions
 * from 0 to 1 and ending with completion or an error.
 */
public class CompositeExporter implements Observable.OnSubscribe
{
    private final Context context;
    private final Critique critique;
    private final VideoResolution target;

    private long critiqueDuration;
    private int framesWritten = 0;
    /**
     * Set inside exportTracks; nextFrame's end-of-movie case reads it, so it is 0 until an export
     * runs.
     */
    private float totalFrames = 0.0f;

    private final List<Uri> sourceUris;

    public CompositeExporter(
        Context context, Critique critique, VideoResolution target, List<Uri> sourceUris)
    {
        this.context = context;
        this.critique = critique;
        this.target = target;
        this.sourceUris = sourceUris;
    }

    public CompositeExporter(
        Context context, Critique critique, VideoResolution target)
    {
        this(context, critique, target, null);
    }

    /**
     * Returns the time at which the given frame number falls for 30 fps video.
     * 
     * @param frame Frame number to get time for
     * @return Time in nanoseconds for the given frame number for 30 fps
     *         constant video
     */
    private static long frameTimeNanos(int frame)
    {
        // Multiplying before dividing keeps whole nanoseconds: frame 45 gives 1,000,000,000 * 45 /
        // 30 = 1,500,000,000.
        return TimeUnit.SECONDS.toNanos(1) * frame / 30;
    }

    /**
     * Given the current frame number and a next display time (event based),
     * return the new frame number where we should start rendering
     * 
     * @param currentFrame The current frame number
     * @param nextChangeTime The next time at which the frame needs to be
     *            re-rendered (-2 while playing, MAX_VALUE for end
     *            of movie)
     * @return The new current frame number
     */
    public int nextFrame(int currentFrame, long nextChangeTime)
    {
        // -2 comes from PlaybackFrameMapper.nextChangeTime while any track is playing.
        if (nextChangeTime == -2L)
        {
            // a playing track changes every frame, advance to the next one
            return currentFrame + 1;
        }
        else
        {
            // Figure out what frame we should go to
            int newFrame;
            if (nextChangeTime == Long.MAX_VALUE)
            {
                // Get the last frame
                newFrame = Math.max(currentFrame + 1, (int) totalFrames - 1);
            }
            else
            {
                // Convert the next change time into the resulting frame
                newFrame = (int) Math.floor((double) nextChangeTime * 30.0 / 1000.0);
            }

            if (newFrame > (currentFrame + 1))
            {
                // Skip to the appropriate frame, keep within a reasonable skip
                // range
                newFrame = Math.min(newFrame, currentFrame + 30);
                DebugLogger.logDebugIfEnabled(this, "Skipping %d frames", newFrame - currentFrame - 1);
                return newFrame;
            }
            else
            {
                // We're within one frame of the next event.
                // Always advance at least one frame so the export
                // keeps moving.
                return currentFrame + 1;
            }
        }
    }

    /**
     * Render the GL content
     * 
     * @param renderer The renderer
     * @param tracks The critique tracks
     * @param timelines The timeline events for the tracks
     * @param frameMappers The frame mappers for the tracks
     * @param currentFrame The current frame time
     * @return The next change time (-2 while playing, MAX_VALUE for end of
     *         movie)
     */
    private long renderGl(
        PlaybackRenderer renderer,
        DrawingObjectList[] tracks,
        EventTimeline[] timelines,
        PlaybackFrameMapper[] frameMappers,
        int currentFrame)
    {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Clearing to opaque black each frame keeps the previous frame out of areas no track
        // covers.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        long nextChange = Long.MAX_VALUE;

        for (int i = 0; i < renderer.getTrackCount(); i++)
        {
            EventTimeline timeline = timelines[i];
            TimedZoomEvent event = timeline.getEventAt(currentFrame);
            renderer.applyZoom(i, event.zoomEvent);
            // The export time is mapped to the source position before update, so the update shows
            // that position.
            renderer.seekTrack(i, frameMappers[i].mapFrame(currentFrame));

            renderer.getMediaRenderer(i).update();

            DrawingObjectList drawingObjectList = tracks[i];

            // Timed tools follow the track's source position, not the export time.
            applyFrame(renderer.getTrackPosition(i), drawingObjectList);

            // The earliest of every track's zoom change and frame change wins.
            nextChange = Math.min(Math.min(nextChange, timelines[i].getNextEventTime(currentFrame)), frameMappers[i]
                .nextChangeTime(currentFrame));
        }

        renderer.redraw();

        return nextChange;
    }

    /**
     * Render the canvas
     * 
     * @param canvas The canvas
     * @param tracks The critique tracks
     * @param timelines The timeline events for the tracks
     * @param trackRects The display rectangles for the tracks
     * @param currentFrame The current frame time
     * @return The next change time
     */
    private long renderCanvas(
        Canvas canvas,
        DrawingObjectList[] tracks,
        EventTimeline[] timelines,
        Rect[] trackRects,
        int currentFrame)
    {
        long nextChange = Long.MAX_VALUE;
        // The overlay is cleared to transparent each frame so old drawings do not linger over the
        // video.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int trackNum = 0; trackNum < tracks.length; trackNum++)
        {
            EventTimeline timeline = timelines[trackNum];
            TimedZoomEvent event = timeline.getEventAt(currentFrame);

            // Set up the canvas with the rect'ed clip
            Rect rect = trackRects[trackNum];
            // save and restore bracket the clip and translate, so each track starts from an
            // untransformed canvas and draws in its own rect.
            canvas.save();
            canvas.clipRect(rect);
            canvas.translate(rect.left, rect.top);

            // Draw the current frame and get the time until the next one
            DrawingObjectList drawingObjectList = tracks[trackNum];
            long trackChange =
                drawingObjectList.drawFrame(
                    canvas, currentFrame, event.zoomEvent.toRect(rect.width(), rect.height()));
            nextChange = Math.min(nextChange, trackChange);

            // Restore the canvas
            canvas.restore();
        }

        return nextChange;
    }

    @Override
    public void call(Object subscriber)
    {
        start((Subscriber) subscriber);
    }

    public void start(Subscriber<? super Float> subscriber)
    {
        export(context, target, subscriber, sourceUris);
    }

    private void export(Context context, VideoResolution target, Subscriber<? super Float> subscriber,
                        List<Uri> sourceUris)
    {
        boolean contextIsValid = context != null;
        try
        {
            // A null context ends as an onError with IllegalArgumentException rather than a throw
            // from call.
            Preconditions.checkArgument(contextIsValid, "Invalid Context!");

            CritiqueDatabase dataSource = new CritiqueDatabase(context, critique.getDataPath());
            CritiqueInfo critiqueInfo = dataSource.loadInfo();

            Checks.check(critiqueInfo != null, "Loading critique info failed");

            int trackCount = critiqueInfo.getInt("CritiqueNumberOfTracks");
            List<Uri> trackUris = new ArrayList<>();
            // Without given URIs each track's source is resolved from the critique info; a given
            // list must hold at least trackCount entries.
            if (sourceUris == null)
            {
                for (int sourceIndex = 0; sourceIndex < trackCount; sourceIndex++)
                {
                    Uri uri = FileUtilities.getAccessibleUri(critiqueInfo.getVideoTrack(sourceIndex).path);
                    Checks.check(uri != null, "Source footage inaccessible");
                    trackUris.add(uri);
                }
            }
            else
            {
                trackUris.addAll(sourceUris);
            }

            boolean exported;

            exported = exportTracks(
                context, target, subscriber, dataSource, critiqueInfo, trackUris);

            // A false result, as after unsubscribing, becomes an IOException; an unsubscribed
            // subscriber then gets nothing.
            if (!exported)
            {
                throw new IOException("Composite Failed");
            }
            if (!subscriber.isUnsubscribed())
            {
                subscriber.onCompleted();
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            if (!subscriber.isUnsubscribed())
            {
                subscriber.onError(e);
            }
        }
    }

    private boolean exportTracks(
        Context context,
        VideoResolution target, Subscriber<? super Float> subscriber,
        CritiqueDatabase dataSource,
        CritiqueInfo critiqueInfo,
        List<Uri> sourceUris)
        throws IOException
    {
        // Retrieve the metadata we need for the export
        int trackCount = critiqueInfo.getInt("CritiqueNumberOfTracks");

        int width = critiqueInfo.getInt("VideoWidth");
        int height = critiqueInfo.getInt("VideoHeight");

        // Multiple tracks with either side at most 540 always export at a fixed 1280x720 or
        // 720x1280.
        if (isLegacySideBySide(trackCount, width, height))
        {
            DebugLogger.logDebugIfEnabled(this, "Loaded a legacy side by side. Increasing export resolution to 720p");
            // Side by side export always becomes 720p, in the orientation of
            // the source.
            if (width < height)
            {
                width = 720;
                height = 1280;
            }
            else
            {
                width = 1280;
                height = 720;
            }
        }
        else
        {
            int secondWidth = Math.max(width, height);
            // Example: 480x360 has aspect 1.333, so the height becomes 640 / 1.333 = 480, already
            // a multiple of 8, giving 640x480.
            if (secondWidth < 640)
            {
                // Upsize by aspect ratio to 640 in the largest dimension.
                double setAspectRatio = (width / (double) height);
                int setSecondWidth;
                int setSecondHeight;
                if (width > height)
                {
                    setSecondWidth = 640;
                    setSecondHeight = MathUtils.roundUpToMultiple((int) (setSecondWidth / setAspectRatio), 8);
                }
                else
                {
                    setSecondWidth = MathUtils.roundUpToMultiple((int) (640 * setAspectRatio), 8);
                    setSecondHeight = 640;
                }
                int firstWidth = width;
                int firstHeight = height;

                width = setSecondWidth;
                height = setSecondHeight;
                DebugLogger
                    .logError(this, "Upsampling %d x %d => to %d x %d", firstWidth, firstHeight, width, height);
            }
        }

        // Get the output size for the render based on the source content
        Resolution size = target.scaleToFit(width, height);

        // Load the playback and zoom events
        critiqueDuration = critiqueInfo.getLong("CritiqueDuration");
        Collection<PlaybackEvent> playbackEvents = dataSource.loadPlaybackEvents();
        Collection<TimedZoomEvent> zoomEvents = dataSource.loadZoomEvents();
        DebugLogger.logDebugIfEnabled(this, "Playback Events: %d", playbackEvents.size());

        // Set up the AVC encoder and muxer
        int rotation = rotationFor(size.getWidth(), size.getHeight());
        MediaFormat format = AvcFormatFactory.createAvcFormat(rotation, size.getWidth(), size.getHeight());
        // Surface input, 2 Mbps, 30 fps and a key frame every second.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        SQLiteDatabase db = dataSource.getReadableDatabase();

        // Try to load audio
        AudioTranscoder audio = null;
        try
        {
            // Audio is optional: an IllegalArgumentException leaves audio null and the video is
            // encoded without it.
            audio = new AudioTranscoder(context, critique.getAudioSourcePath());
        }
        catch (IllegalArgumentException e)
        {
            // No audio, carry on...
        }

        final VideoEncoder encoder = new VideoEncoder(context, format, audio, new File(target.path));
        encoder.prepare();

        com.evvalor.android.androidmedia.RotationRenderer mediaMuxerRenderer = null;
        final PlaybackRenderer renderer;
        PlaybackFrameMapper[] frameMappers;
        EventTimeline[] eventTimelines;
        DrawingObjectList[] tracks;
        Rect[] trackRects = null;
        final TextureRenderer canvasRenderer;
        try
        {
            encoder.swapBuffers();

            // The rotation renderer exists only when rotating; beginFrame and finishFrame bracket the
            // GL render in the loop.
            if (rotation != 0)
            {
                mediaMuxerRenderer = new com.evvalor.android.androidmedia.RotationRenderer();
                mediaMuxerRenderer.initialize(context, size.getWidth(), size.getHeight());
                mediaMuxerRenderer.setRotation(rotation);
            }

            // Set up the PlaybackRenderer for the sources
            int iOrientation = critiqueInfo.getInt("VideoOrientation");
            renderer = new PlaybackRenderer(context, iOrientation == 2 ? 0 : 1);
            // Set up others based on the number of tracks
            frameMappers = new PlaybackFrameMapper[trackCount];
            eventTimelines = new EventTimeline[trackCount];
            DrawingObjectFactory[] factories = new DrawingObjectFactory[trackCount];
            tracks = new DrawingObjectList[trackCount];

            // Get the drawing object rects and add them to the renderer
            Rect rootRect = new Rect(0, 0, size.getWidth(), size.getHeight());

            if (trackCount > 1)
            {
                // Several tracks split the output; a single track takes all of it.
                trackRects = DualCritiqueView.splitRect(rootRect, trackCount, iOrientation);
            }
            else
            {
                trackRects = new Rect[] {rootRect};
            }

            DebugLogger.logDebugIfEnabled(this, "Render Size: %d x %d", size.getWidth(), size.getHeight());
            DebugLogger.logDebugIfEnabled(this, "Exporting with rotation: %d", rotation);

            // Compute the canvas resolution scale factor
            float scaleFactor = (float) Math.max(size.getWidth(), size.getHeight()) / (float) Math.max(width, height);
            for (int trackIndex = 0; trackIndex < trackCount; trackIndex++)
            {
                Rect rect = trackRects[trackIndex];

                // Sources are added in track order, so renderer index i is track i.
                renderer.addSource(sourceUris.get(trackIndex));

                Collection<PlaybackEvent> trackEvents = CritiqueItem.filterByTrack(playbackEvents, trackIndex);
                frameMappers[trackIndex] = new PlaybackFrameMapper((int) critiqueDuration, trackEvents);

                Collection<TimedZoomEvent> filteredZoomEvents = CritiqueItem.filterByTrack(zoomEvents, trackIndex);
                eventTimelines[trackIndex] = new EventTimeline(filteredZoomEvents);

                factories[trackIndex] =
                    new TrackDrawingFactory(context, rect.width(), rect.height(), null, trackIndex);
                tracks[trackIndex] =
                    DrawingObjectReader.readDrawingObjects(db, trackIndex, factories[trackIndex], scaleFactor);

                DebugLogger.logDebugIfEnabled(this, "DrawingRect[%d]: %d, %d - %d, %d", trackIndex, rect.left, rect.top, rect.right, rect.bottom);
                DebugLogger.logDebugIfEnabled(this, "PlaybackEvents[%d]: %d", trackIndex, trackEvents.size());
            }
            // The database is closed only after every track's drawing objects are read.
            db.close();

            // Initialize the renderer and set the resolution
            renderer.initialize();
            renderer.resize(size.getWidth(), size.getHeight());

            // Initialize the rendering canvas
            canvasRenderer = new TextureRenderer();
            canvasRenderer.initialize(context, size.getWidth(), size.getHeight());
            canvasRenderer.setRotation(rotation);
        }
        catch (Throwable e)
        {
            encoder.release();
            throw e;
        }

        // We'll accumulate the GL's viewport in this
        int[] viewport = new int[4];

        // Example: 10,000 ms gives 300 frames; 10,010 ms gives ceil(300.3) = 301.
        float totalFrames = (float) Math.ceil(critiqueDuration * 30L / 1000f);
        this.totalFrames = totalFrames;
        // MediaMuxer takes the orientation hint only before it starts, so this stays ahead of the
        // frame loop.
        encoder.getMuxer().setOrientationHint(rotation);
        int currentFrame = 0;
        boolean success = true;
        try
        {
            while (currentFrame < totalFrames)
            {
                // Prepare the frame and pull any available encoder output
                if (mediaMuxerRenderer != null)
                {
                    mediaMuxerRenderer.beginFrame();
                }
                // Draining without end of stream each frame keeps encoder output from backing up.
                encoder.drainEncoder(false);

                // We'll timestamp the encoder's input according to the 30fps
                // source, not based on the audio source
                long nanos = frameTimeNanos(currentFrame);
                // Frame 45 is 1500 ms; tracks and drawings are evaluated in milliseconds.
                int millis = (int) (nanos / 1000000L);

                // Grab the current viewport so we can restore it after the GL render
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

                // Render the tracks to GL and get the next change event
                long glNextChange =
                    renderGl(renderer, tracks, eventTimelines, frameMappers, millis);

                // Restore the viewport and draw the drawing objects on top
                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
                if (mediaMuxerRenderer != null)
                {
                    mediaMuxerRenderer.finishFrame();
                }

                Canvas canvas = canvasRenderer.getCanvas();
                long canvasNextChange =
                    renderCanvas(canvas, tracks, eventTimelines, trackRects, millis);
                // The canvas is uploaded and drawn over the GL frame, after finishFrame.
                canvasRenderer.updateTexture();
                canvasRenderer.draw();

                // We want the smallest of the frame change timestamps
                long nextChange = Math.min(glNextChange, canvasNextChange);

                // Allow the encoder to collect the rendered frame
                encoder.pushFrame(nanos);
                framesWritten++;

                // Report the progress
                if (subscriber.isUnsubscribed())
                {
                    success = false;
                    break;
                }
                // Progress counts frames reached, not written: frame 149 of 300 reports 150 / 300
                // = 0.5, and skips make it jump.
                subscriber.onNext(Float.valueOf((float) (currentFrame + 1) / totalFrames));

                // Figure out what frame we should render next
                currentFrame = nextFrame(currentFrame, nextChange);
            }

            // Finalize the critique
            if (success)
            {
                // HD needs a shorter side of at least 720: 1280x720 is HD, 640x480 is SD.
                Recording.addTag(context, critique.getId(), Math.min(size.getWidth(), size.getHeight()) >= 720
                                                           ? Tags.HD
                                                           : Tags.SD);
            }
        }
        finally
        {
            // Flush the encoder
            encoder.drainEncoder(true);

            // Clean up
            renderer.release();
            encoder.release();
        }
        return success;
    }

    private void applyFrame(int frame, DrawingObjectList track)
    {
        for (int index = 0; index < track.size(); index++)
        {
            DrawingObject object = track.get(index);

            // Only timed tools take a playback position; other drawing objects are left as they
            // are.
            if (object instanceof TimedTool)
            {
                ((TimedTool) object).setPlaybackPosition(frame);
            }
        }
    }

    private int rotationFor(int width, int height)
    {
        // A portrait output buffer is encoded with a rotation of 90.
        // The player will handle the rotation before showing it.
        if (width < height)
        {
            // A 720x1280 output gives 90.
            return 90;
        }

        return 0;
    }

    private boolean isLegacySideBySide(int trackCount, int width, int height)
    {
        boolean hasMultipleTracks = trackCount > 1;
        // Either side at most 540 counts, e.g. two tracks at 960x540.
        boolean hasLowerResolution = (height <= 540) || (width <= 540);
        return hasMultipleTracks && hasLowerResolution;
    }
}
