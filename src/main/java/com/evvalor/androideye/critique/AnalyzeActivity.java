/*
 * onCreate reads the recording containers from the intent and picks a mode: a lone Critique goes
 * to setUpPlayback, anything else to setUpAnalysis, which builds up to two tracks. Each track has
 * a CritiqueViewHolder, a SimpleVideoPlayer that opens once its TextureView has a surface, and a
 * ZoomEventRecorder slot that is filled only while recording. The per-track arrays are indexed by
 * track number and are sized together, so every loop over tracks depends on their lengths
 * matching. Undo and redo across panes go through two stacks of track numbers. While videos play
 * or a critique records, progressUpdater reposts itself on the main-thread handler to refresh the
 * wheels, bars and time label, and updateControls sets the buttons from waitingForVideos, playing,
 * recorder and critique.
 */
package com.evvalor.androideye.critique;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectController;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.drawlib.model.AnnotationEvent;
import com.evvalor.android.drawlib.touch.ZoomTouchInterpreter;
import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.android.video.PlaybackClock;
import com.evvalor.android.video.SimpleVideoPlayer;
import com.evvalor.android.video.VideoFailedException;
import com.evvalor.android.video.VideoPlayer;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.critique.tools.TimedTool;
import com.evvalor.androideye.critique.toolpanel.ToolPanelFragment;
import com.evvalor.androideye.critique.toolpanel.ToolSetupFragment;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.pickers.ColorPickerDialog;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Resolution;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.ScaledTextureView;
import com.evvalor.widget.ScrubWheel;
import com.evvalor.widget.VideoProgressBar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import rx.Subscription;

/**
 * The analysis screen. Opened with one or two recordings, it shows their videos (side by side in
 * landscape, stacked in portrait) with a drawing layer over each, the tool panel, the scrub wheels
 * and the critique recorder: a recorded critique keeps the drawings, the video playback, the zoom
 * and a voice-over over time. Opened with a critique, it plays the critique back and can delete
 * it.
 */
public class AnalyzeActivity extends AppCompatActivity
    implements ColorPickerDialog.ColorSelectionListener, DoubleScrubWheelFragment.LockStateListener,
    ScrubWheel.OnScrubListener
{
    /**
     * The colors offered by the tool setup; a long press on one replaces it.
     */
    public static final ColorPalette colorPalette = new ColorPalette();

    /**
     * Bundle keys: the selected tool id, and each track's drawing state stored under "track_" plus
     * its index, as in track_0 and track_1.
     */
    private static final String STATE_SELECTED_TOOL = "selectedTool";
    private static final String STATE_TRACK = "track_";
    /**
     * Milliseconds between progress refreshes while playing or recording, which is about twenty
     * updates a second.
     */
    private static final int PROGRESS_INTERVAL = 50;

    /**
     * The recordings in track order: track i shows containers.get(i), and only the first two
     * become tracks.
     */
    private final List<RecordingContainer> containers = new ArrayList<>();
    /** True while videos to analyze are still being fetched: play and record wait for them. */
    private boolean waitingForVideos;
    /**
     * Runs progressUpdater on the main thread, where the views it changes have to be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Per-track arrays stay empty until setUpAnalysis sizes them to the track count; in playback
     * mode they stay empty, so every loop over tracks does nothing.
     */
    private CritiqueViewHolder[] holders = new CritiqueViewHolder[0];
    private SimpleVideoPlayer[] players = new SimpleVideoPlayer[0];
    private Surface[] surfaces = new Surface[0];
    private ScaledTextureView[] videoViews = new ScaledTextureView[0];
    private ZoomEventRecorder[] zoomRecorders = new ZoomEventRecorder[0];
    /**
     * 1 for portrait, 2 for landscape; fixed when the analysis is set up and passed on to the
     * critique recorder.
     */
    private int orientation;
    /**
     * The full display size in pixels, used as the critique canvas and as the fallback size for
     * videos and for the snapshot.
     */
    private int canvasWidth;
    private int canvasHeight;

    /**
     * The config id of the drawing tool; a negative id selects pan and zoom instead of drawing.
     */
    private long selectedToolId;
    /**
     * Track numbers in the order drawings were made (undo) or taken back (redo), newest on top;
     * the controllers hold the steps themselves, and these stacks only say which pane to ask
     * first.
     */
    private final Deque<Integer> undoTracks = new ArrayDeque<>();
    private final Deque<Integer> redoTracks = new ArrayDeque<>();
    /**
     * Set by the double scrub wheel's lock; when it is true, scrubbing one video moves the other
     * by the same amount.
     */
    private boolean scrubLocked;
    /**
     * Whether the videos, or the saved critique, are playing; the play button's label follows it.
     */
    private boolean playing;

    private ToolPanelFragment toolPanel;
    private ToolSetupFragment toolSetup;
    private ScrubWheelFragment scrubFragment;
    /**
     * The subscription to tool setup selections, dropped in onDestroy.
     */
    private Subscription toolSetupSubscription;

    /**
     * Non-null only while a critique is recording; isRecording, the record button and
     * progressUpdater all test it.
     */
    private CritiqueRecorder recorder;
    private RecordingContainer savedCritique;

    // Playback of a saved critique
    private Critique critique;
    /**
     * Draws the saved critique; it is a DualCritiqueView for a two-track critique and stays null
     * in analysis mode, which PlaybackView checks.
     */
    private CritiquePlayer critiquePlayer;
    private PlaybackView playbackView;
    /**
     * Drives saved-critique playback: PlaybackView draws at its time, and the voice-over is seeked
     * to it.
     */
    private final PlaybackClock playbackClock = new PlaybackClock();
    /**
     * The saved critique's length in milliseconds, read from its info; playback and seeks are
     * clamped to it.
     */
    private long critiqueDuration;
    private MediaPlayer voiceOver;

    private final Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            refreshProgress();
            // Stops rescheduling once nothing plays and no critique records, so the loop ends by
            // itself; anything that starts again must post it again.
            if (playing || recorder != null)
            {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Opens one recording, or two side by side; a single critique is played back.
     */
    public static Intent createIntent(Context context, RecordingContainer... containers)
    {
        Intent intent = new Intent(context, AnalyzeActivity.class);
        // The containers travel in the intent extras and are read back in onCreate.
        return RecordingIntents.putRecordingContainers(intent, Arrays.asList(containers));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analyze_activity);
        // Loads the replaced colors into the shared static palette before any tool setup reads it.
        colorPalette.load(this);

        for (RecordingContainer container : RecordingIntents.getRecordingContainers(getIntent()))
        {
            containers.add(container);
        }
        // Without a recording there is nothing to show, so the screen closes at once.
        if (containers.isEmpty())
        {
            DebugLogger.logError(this, "No recording to analyze");
            finish();
            return;
        }

        // Only a lone Critique is played back; every other set of containers goes to analysis.
        if (containers.size() == 1 && containers.get(0).getRecording() instanceof Critique)
        {
            setUpPlayback((Critique) containers.get(0).getRecording());
        }
        else
        {
            // After a recreation this restores from the saved state, otherwise from the intent
            // extras, which loadSources fills with the previous screen's state.
            setUpAnalysis(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
        }
        updateControls();
    }

    // region analysis

    private void setUpAnalysis(Bundle savedInstanceState)
    {
        // A third or later container gets no pane: there are at most two.
        int trackCount = Math.min(containers.size(), 2);
        // 1 (portrait) stacks the panes, 2 (landscape) puts them side by side; a saved critique
        // keeps the same number as its VideoOrientation.
        orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        canvasWidth = metrics.widthPixels;
        canvasHeight = metrics.heightPixels;
        // Each pane gets the full canvas, or half of it along the split when there are two tracks:
        // a 1920x1080 landscape display with two tracks gives 960x1080 pages, and a 1080x1920
        // portrait one gives 1080x960.
        int pageWidth = trackCount > 1 && orientation == 2 ? canvasWidth / 2 : canvasWidth;
        int pageHeight = trackCount > 1 && orientation != 2 ? canvasHeight / 2 : canvasHeight;

        LinearLayout tracks = ViewUtils2.findRequiredView(this, R.id.analyzeTracks);
        tracks.setOrientation(orientation == 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        holders = new CritiqueViewHolder[trackCount];
        players = new SimpleVideoPlayer[trackCount];
        surfaces = new Surface[trackCount];
        videoViews = new ScaledTextureView[trackCount];
        zoomRecorders = new ZoomEventRecorder[trackCount];
        for (int i = 0; i < trackCount; i++)
        {
            View page = LayoutInflater.from(this).inflate(R.layout.analyze_track, tracks, false);
            // A size of 0 along the layout's orientation with weight 1 makes the LinearLayout
            // share the space evenly between panes.
            tracks.addView(page, new LinearLayout.LayoutParams(
                orientation == 2 ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                orientation == 2 ? ViewGroup.LayoutParams.MATCH_PARENT : 0, 1));
            setUpTrack(i, page, pageWidth, pageHeight);
        }

        // Falls back to the first stored tool config when no tool id was saved.
        selectedToolId = savedInstanceState != null
            ? savedInstanceState.getLong(STATE_SELECTED_TOOL, ToolConfigDatabase.getInstance(this).getFirstId())
            : ToolConfigDatabase.getInstance(this).getFirstId();
        for (int i = 0; i < trackCount; i++)
        {
            // Drawing state is restored only for the tracks that saved some.
            if (savedInstanceState != null && savedInstanceState.getBundle(STATE_TRACK + i) != null)
            {
                holders[i].restoreState(savedInstanceState.getBundle(STATE_TRACK + i), DrawingObject.FillMode.FILL_WIDTH);
            }
        }
        // Has to run after the holders exist, since it applies the tool to each of them.
        applySelectedTool();

        toolPanel = findOrAdd(R.id.analyzeToolPanel, ToolPanelFragment.class);
        toolSetup = findOrAdd(R.id.analyzeToolSetup, ToolSetupFragment.class);
        // Two tracks get the double wheel with its lock, one track the single wheel; a fragment
        // already in place after a recreation is reused when its type matches.
        scrubFragment = trackCount > 1
            ? findOrAdd(R.id.analyzeScrubWheel, DoubleScrubWheelFragment.class)
            : findOrAdd(R.id.analyzeScrubWheel, CritiqueScrubFragment.class);
        // The setup panel starts hidden; onSelectedToolClicked opens it.
        ViewUtils2.setChildVisibility(getWindow().getDecorView(), R.id.analyzeToolSetup, View.GONE);
        toolSetupSubscription = toolSetup.getSelectionObservable().subscribe(this::onToolConfigChanged);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T findOrAdd(int containerId, Class<T> type)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        // A missing fragment, or one of another type (such as the single wheel when two tracks now
        // show), is replaced.
        if (!type.isInstance(fragment))
        {
            try
            {
                // Needs a public no-argument constructor; a failure here becomes an
                // IllegalStateException.
                fragment = type.newInstance();
            }
            catch (InstantiationException | IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
            // commitNow attaches the fragment before it is returned, so the caller can use it at
            // once.
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
        }
        return (T) fragment;
    }

    private void setUpTrack(final int track, View page, int pageWidth, int pageHeight)
    {
        final CritiqueViewHolder holder = new CritiqueViewHolder(page);
        holder.setup(track, pageWidth, pageHeight, true);
        holders[track] = holder;

        // Each listener captures its track number, so its events reach the right pane.
        holder.getDrawingController().addListener(event -> onAnnotationEvent(track, event));
        holder.addZoomListener(new ZoomTouchInterpreter.ZoomListener()
        {
            @Override
            public boolean onZoom(ZoomEvent zoomEvent, int flags)
            {
                applyZoom(track, zoomEvent);
                // The recorder of the critique being recorded, if any, keeps the change.
                ZoomEventRecorder zoomRecorder = zoomRecorders[track];
                // Returns false when no critique is recording, because there is then no recorder
                // to take the event.
                return zoomRecorder != null && zoomRecorder.onZoom(zoomEvent, flags);
            }
        });

        ScaledTextureView videoView = ViewUtils2.findRequiredChild(page, R.id.analyzeVideo);
        videoViews[track] = videoView;
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
            {
                // A video opens only once its texture has a surface; a later surface reopens it
                // through openVideo.
                openVideo(track, new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
            {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
            {
                closeVideo(track);
                // Returning true lets the view release the texture; closeVideo has already
                // released the Surface built on it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface)
            {
            }
        });
    }

    /**
     * Opens the video of a track into the given surface.
     */
    void openVideo(final int track, Surface surface)
    {
        // Releases the track's previous player and surface first, so a new surface never leaves an
        // old player running.
        closeVideo(track);
        surfaces[track] = surface;
        Recording recording = containers.get(track).getRecording();
        try
        {
            SimpleVideoPlayer player = new SimpleVideoPlayer(recording.getFilePath(), surface);
            // The page state listens to the player's events; during recording it is also one of
            // the recorder's tracks.
            player.addEventListener(holders[track].getPageState());
            player.addEventListener(new SimpleVideoPlayer.EventListener()
            {
                @Override
                public void onEvent(VideoPlayer player, long time, int type)
                {
                    // The screen leaves the playing state only when no player is still playing, so
                    // one video that ends early leaves the other running and the button showing
                    // pause.
                    if (type == SimpleVideoPlayer.EVENT_STOP && !anyPlaying())
                    {
                        playing = false;
                        updateControls();
                    }
                    refreshProgress();
                }

                @Override
                public void onProgress(VideoPlayer player, long time)
                {
                    AnalyzeActivity.this.refreshProgress();
                }
            });
            players[track] = player;
            // Sizes the view's content from the video as decoded.
            videoViews[track].setContentSize(player.getVideoWidth(), player.getVideoHeight());
            refreshProgress();
        }
        catch (VideoFailedException e)
        {
            // On failure players[track] stays null, so this track reads position 0 and play and
            // seek skip it.
            DebugLogger.logErrorWithThrowable(this, e, "Can't play %s", recording.getFilePath());
            ToastUtils.showShortResource(this, R.string.analyze_video_failed);
        }
    }

    private void closeVideo(int track)
    {
        // The bounds checks let this run in playback mode, where the arrays are empty, and for a
        // track whose video never opened.
        if (track < players.length && players[track] != null)
        {
            players[track].release();
            players[track] = null;
        }
        if (track < surfaces.length && surfaces[track] != null)
        {
            surfaces[track].release();
            surfaces[track] = null;
        }
    }

    private boolean anyPlaying()
    {
        for (SimpleVideoPlayer player : players)
        {
            if (player != null && player.isPlaying())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The video position of a track in milliseconds, 0 without a video.
     */
    public int getPosition(int track)
    {
        // Also 0 for a track number beyond the arrays, which is always the case in playback mode.
        return track < players.length && players[track] != null ? players[track].getCurrentPosition() : 0;
    }

    public int getTrackCount()
    {
        return holders.length;
    }

    public CritiqueViewHolder getTrack(int track)
    {
        return holders[track];
    }

    private void onAnnotationEvent(int track, AnnotationEvent event)
    {
        if (event == AnnotationEvent.CREATED)
        {
            // A new drawing becomes the next undo step on this pane and makes the old redo order
            // stale.
            undoTracks.push(track);
            redoTracks.clear();
            // The new object gets the current video time at once.
            updateTimedTools(track);
        }
        // Every finished event refreshes the tool panel; the in-progress moves of a drag don't.
        if (event != AnnotationEvent.IN_PROGRESS && event != AnnotationEvent.NONE && toolPanel != null)
        {
            toolPanel.perform();
        }
    }

    /**
     * Timed tools show the video time, so they get the position of their track's video.
     */
    private void updateTimedTools(int track)
    {
        for (DrawingObject object : holders[track].getDrawingController().getDrawingObjects())
        {
            if (object instanceof TimedTool)
            {
                ((TimedTool) object).setPlaybackPosition(getPosition(track));
            }
        }
    }

    private void applyZoom(int track, ZoomEvent zoomEvent)
    {
        holders[track].setZoomEvent(zoomEvent);
        // The video shows the same part of the page as the drawings: x and y are the left and
        // top of the shown part, as fractions of the page.
        View video = videoViews[track];
        video.setPivotX(0);
        video.setPivotY(0);
        video.setScaleX(zoomEvent.scale);
        video.setScaleY(zoomEvent.scale);
        // With scale 2 and x 0.25 on a 1000 px wide view, the view is doubled around its left edge
        // and moved by -0.25*1000*2 = -500 px, so the point a quarter of the way across the page
        // lands at the left edge.
        video.setTranslationX(-zoomEvent.x * video.getWidth() * zoomEvent.scale);
        video.setTranslationY(-zoomEvent.y * video.getHeight() * zoomEvent.scale);
    }

    // endregion

    // region tools

    public long getSelectedToolId()
    {
        return selectedToolId;
    }

    /**
     * Draws with the tool of the given config id from now on; -1 is the pan and zoom tool.
     */
    public void selectTool(long toolId)
    {
        selectedToolId = toolId;
        applySelectedTool();
        // Choosing a tool also closes the setup panel.
        ViewUtils2.setChildVisibility(getWindow().getDecorView(), R.id.analyzeToolSetup, View.GONE);
        if (toolPanel != null)
        {
            toolPanel.perform();
        }
    }

    private void applySelectedTool()
    {
        for (CritiqueViewHolder holder : holders)
        {
            holder.applyToolConfig(selectedToolId, true);
            // A negative id lets touches pan and zoom; any other id lets them draw.
            holder.setInteractionMode(selectedToolId < 0
                ? ZoomTouchInterpreter.ZoomInteractionMode.MODE_PANNING
                : ZoomTouchInterpreter.ZoomInteractionMode.MODE_NONE);
        }
    }

    /**
     * A tap on the selected tool opens its setup (shape and color), a second tap closes it.
     */
    public void onSelectedToolClicked(ToolConfig config, View view)
    {
        View setup = ViewUtils2.findRequiredView(this, R.id.analyzeToolSetup);
        // The same tap opens the setup panel or closes it, depending on whether it shows.
        if (setup.getVisibility() == View.VISIBLE)
        {
            setup.setVisibility(View.GONE);
        }
        else
        {
            toolSetup.setSelected(config);
            setup.setVisibility(View.VISIBLE);
        }
    }

    private void onToolConfigChanged(ToolConfig config)
    {
        for (CritiqueViewHolder holder : holders)
        {
            // Every pane takes the edited config.
            holder.applyToolConfig(config.getId(), false);
        }
        if (toolPanel != null)
        {
            toolPanel.perform();
        }
    }

    @Override
    public void onColorSelected(int color, Bundle callbackData)
    {
        // Only a pick started from a palette entry carries an index; that entry is then replaced
        // and the setup redrawn before the color is applied.
        if (callbackData != null && callbackData.containsKey("index"))
        {
            colorPalette.setColor(this, callbackData.getInt("index"), color);
            toolSetup.refresh();
        }
        toolSetup.onColorSelected(color);
    }

    public boolean canUndo()
    {
        for (CritiqueViewHolder holder : holders)
        {
            if (holder.getDrawingController().hasUndo())
            {
                return true;
            }
        }
        return false;
    }

    public boolean canRedo()
    {
        for (CritiqueViewHolder holder : holders)
        {
            if (holder.getDrawingController().hasRedo())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes back the newest drawing, whichever pane it is on.
     */
    public void onClickUndo(View view)
    {
        // If pane 0 is drawn on and then pane 1, undoTracks holds [1, 0], so undo takes back pane
        // 1's drawing and pushes 1 onto redoTracks.
        int track = nextTrack(undoTracks, true);
        // A pane whose undo fails isn't pushed, so redo won't ask it first.
        if (track >= 0 && holders[track].getDrawingController().undo())
        {
            redoTracks.push(track);
        }
        toolPanel.perform();
    }

    /**
     * Puts back the drawing taken back last.
     */
    public void onClickRedo(View view)
    {
        int track = nextTrack(redoTracks, false);
        if (track >= 0 && holders[track].getDrawingController().redo())
        {
            undoTracks.push(track);
        }
        toolPanel.perform();
    }

    /**
     * The pane whose drawing comes next in the given order, or any pane that has one.
     */
    private int nextTrack(Deque<Integer> order, boolean undo)
    {
        // Entries whose pane has no step left are popped and dropped along the way.
        while (!order.isEmpty())
        {
            int track = order.pop();
            if (hasStep(track, undo))
            {
                return track;
            }
        }
        // When the order runs out, as it does for steps the stacks never saw, such as restored
        // drawings, the lowest-numbered pane with a step is used.
        for (int track = 0; track < holders.length; track++)
        {
            if (hasStep(track, undo))
            {
                return track;
            }
        }
        return -1;
    }

    private boolean hasStep(int track, boolean undo)
    {
        DrawingObjectController controller = holders[track].getDrawingController();
        return undo ? controller.hasUndo() : controller.hasRedo();
    }

    // endregion

    // region playback and scrubbing

    public void onClickPlay(View view)
    {
        // With a saved critique, play toggles the clock-driven playback instead of the videos.
        if (critique != null)
        {
            togglePlayback();
            return;
        }
        // If any video plays, all pause; otherwise all start, so two tracks in mixed states end up
        // in step.
        playing = !anyPlaying();
        for (SimpleVideoPlayer player : players)
        {
            if (player != null)
            {
                if (playing)
                {
                    player.start();
                }
                else
                {
                    player.pause();
                }
            }
        }
        if (playing)
        {
            // Restarts the progress loop, which stopped when playback ended.
            handler.post(progressUpdater);
        }
        updateControls();
    }

    @Override
    public void onScrub(ScrubWheel scrubWheel, int currentProgress, int maxProgress)
    {
        if (scrubFragment == null)
        {
            return;
        }
        // indexOf is -1 for a wheel it doesn't know, and max makes that track 0.
        int track = Math.max(0, scrubFragment.getScrubWheels().indexOf(scrubWheel));
        if (critique != null)
        {
            seekCritique(currentProgress);
            return;
        }
        // The step is measured before seeking: a wheel moved from 1000 to 1500 ms gives +500, and
        // the other video, when locked, goes from 3000 to 3500 ms.
        int delta = currentProgress - getPosition(track);
        seekTrack(track, currentProgress);
        if (scrubLocked)
        {
            // Locked wheels move both videos by the same amount.
            for (int other = 0; other < players.length; other++)
            {
                if (other != track)
                {
                    seekTrack(other, getPosition(other) + delta);
                }
            }
        }
    }

    @Override
    public void onScrubStopped()
    {
        refreshProgress();
    }

    /**
     * Moves a track's video to the given millisecond; scrubbing steps through it frame by frame.
     */
    public void seekTrack(int track, int position)
    {
        SimpleVideoPlayer player = track < players.length ? players[track] : null;
        if (player != null)
        {
            // Clamped to the range from 0 to the duration: a locked scrub that would push the
            // other video to -200 ms stops it at 0.
            player.seekTo(Math.max(0, Math.min(position, player.getDuration())));
        }
        // Timed tools are updated even when the track has no player.
        updateTimedTools(track);
    }

    @Override
    public void onLockChanged(boolean locked)
    {
        scrubLocked = locked;
    }

    private void refreshProgress()
    {
        for (int track = 0; track < holders.length; track++)
        {
            updateTimedTools(track);
            SimpleVideoPlayer player = players[track];
            // A track without a player shows position 0 of a duration of 0.
            showPosition(track, getPosition(track), player != null ? player.getDuration() : 0);
        }
        if (recorder != null)
        {
            ViewUtils2.setChildText(getWindow().getDecorView(), R.id.analyzeRecordTime, formatTime(recorder.getElapsed()));
        }
        if (critique != null)
        {
            ViewUtils2.setChildText(getWindow().getDecorView(), R.id.analyzeRecordTime,
                formatTime(playbackClock.getTime()) + " / " + formatTime(critiqueDuration));
            // In playback mode the track loop above does nothing, so wheel 0 and bar 0 show the
            // critique time, clamped to its duration.
            showPosition(0, (int) Math.min(playbackClock.getTime(), critiqueDuration), (int) critiqueDuration);
        }
    }

    /**
     * Moves a scrub wheel and its progress bar to the given position.
     */
    private void showPosition(int index, int position, int duration)
    {
        if (scrubFragment == null)
        {
            return;
        }
        List<ScrubWheel> wheels = scrubFragment.getScrubWheels();
        List<VideoProgressBar> bars = scrubFragment.getProgressBars();
        if (index < wheels.size())
        {
            wheels.get(index).setMax(duration);
            wheels.get(index).setPosition(position);
        }
        if (index < bars.size())
        {
            bars.get(index).setMax(duration);
            bars.get(index).setProgress(position);
        }
    }

    private static String formatTime(long millis)
    {
        // Minutes, seconds and tenths: 75,430 ms gives 1, 75 % 60 = 15 and 430 / 100 = 4, shown as
        // 1:15.4.
        return String.format(Locale.US, "%d:%02d.%d", millis / 60000, (millis / 1000) % 60, (millis % 1000) / 100);
    }

    // endregion

    // region recording a critique

    public boolean isRecording()
    {
        return recorder != null;
    }

    public void onClickRecord(View view)
    {
        if (recorder == null)
        {
            startCritique();
        }
        else
        {
            finishCritique();
        }
    }

    /**
     * Starts recording a critique: from now on the drawings, the video playback, the zoom and the
     * voice-over are kept with the time they happen.
     */
    public void startCritique()
    {
        String path;
        try
        {
            path = FileUtilities.getNewFilePath(this, FileUtilities.FileType.CRITIQUE);
        }
        catch (FileUtilities.StorageUnavailableException e)
        {
            // Without storage no recorder is made and the screen stays in analysis.
            DebugLogger.logErrorWithThrowable(this, e, "No storage for a critique");
            ToastUtils.showShortResource(this, R.string.analyze_storage_unavailable);
            return;
        }

        // The first video's size goes to the recorder next to the canvas size and the orientation.
        Resolution first = videoSize(0);
        recorder = new CritiqueRecorder(new CritiqueDatabase(this, path),
            containers.get(0).getRecording().getFilePath(), canvasWidth, canvasHeight,
            first.getWidth(), first.getHeight(), orientation);
        if (holders.length > 1)
        {
            Resolution second = videoSize(1);
            recorder.addSecondTrack(containers.get(1).getRecording().getFilePath(), second.getWidth(), second.getHeight());
        }
        for (int track = 0; track < holders.length; track++)
        {
            // Each pane adds its drawings, its page state and its zoom as recorder tracks, tagged
            // with its track number.
            recorder.addTrack(new DrawingObjectTrack(holders[track].getDrawingController(), track));
            recorder.addTrack(holders[track].getPageState());
            // Once set, the pane's zoom listener forwards each zoom to this recorder.
            zoomRecorders[track] = new ZoomEventRecorder(holders[track].getZoomEvent(), track);
            recorder.addTrack(zoomRecorders[track]);
        }
        // The voice-over is recorded only when the microphone permission has already been granted;
        // this method never asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            recorder.addTrack(new ProgressTrack(FileUtilities.getAudioPath(path)));
        }
        // Started only after every track has been added.
        recorder.start();

        // Where each video stands when the critique starts.
        for (int track = 0; track < holders.length; track++)
        {
            SimpleVideoPlayer player = players[track];
            // Without an open player, the event names the recording's file and position 0 as a
            // stopped video.
            holders[track].getPageState().addEvent(new PlaybackEvent(0, track,
                player != null && player.isPlaying() ? SimpleVideoPlayer.EVENT_START : SimpleVideoPlayer.EVENT_STOP,
                getPosition(track), player != null ? player.getSource() : containers.get(track).getRecording().getFilePath()));
        }
        // Starts the loop that shows the elapsed recording time.
        handler.post(progressUpdater);
        updateControls();
    }

    private Resolution videoSize(int track)
    {
        // The decoded size comes first, and a width of 0 means it isn't known yet; then the
        // recording's stored resolution, and last the canvas size.
        if (players[track] != null && players[track].getVideoWidth() > 0)
        {
            return new Resolution(players[track].getVideoWidth(), players[track].getVideoHeight());
        }
        Resolution resolution = containers.get(track).getRecording().getResolution(this);
        return resolution != null ? resolution : new Resolution(canvasWidth, canvasHeight);
    }

    /**
     * Stops recording and saves the critique beside its recordings.
     *
     * @return The saved critique.
     */
    public RecordingContainer finishCritique()
    {
        // recorder is cleared before finish runs, so isRecording and the progress loop see the end
        // at once.
        CritiqueRecorder finished = recorder;
        recorder = null;
        finished.finish();
        // Later zooms are no longer forwarded to a recorder.
        for (int track = 0; track < zoomRecorders.length; track++)
        {
            zoomRecorders[track] = null;
        }

        String path = finished.getStore().getPath();
        // The critique is stored with every analyzed container, not just the ones shown as tracks.
        savedCritique = RecordingStore.addCritique(path, 0L, containers.toArray(new RecordingContainer[0]));
        saveSnapshot(((Critique) savedCritique.getRecording()).getSnapshotPath());
        // Hands the saved critique back to the screen that started this one.
        setResult(RESULT_OK, RecordingIntents.putRecordingContainer(new Intent(), savedCritique));
        ToastUtils.showShortResource(this, R.string.analyze_critique_saved);
        updateControls();
        return savedCritique;
    }

    /**
     * The critique saved last, or null.
     */
    public RecordingContainer getSavedCritique()
    {
        return savedCritique;
    }

    /**
     * The drawings of the first pane over a black frame, as the critique's thumbnail.
     */
    private void saveSnapshot(String snapshotPath)
    {
        if (snapshotPath == null || holders.length == 0)
        {
            return;
        }
        View page = holders[0].drawingView;
        // A page not laid out yet has width or height 0, so the canvas size is used.
        int width = page.getWidth() > 0 ? page.getWidth() : canvasWidth;
        int height = page.getHeight() > 0 ? page.getHeight() : canvasHeight;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        DrawingObjectList.drawAll(canvas, -1, new Rect(0, 0, width, height),
            holders[0].getDrawingController().getDrawingObjects());
        try (FileOutputStream out = new FileOutputStream(snapshotPath))
        {
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        catch (IOException e)
        {
            DebugLogger.logErrorWithThrowable(this, e, "Can't write %s", snapshotPath);
        }
        finally
        {
            // The bitmap is recycled whether or not the write succeeded.
            bitmap.recycle();
        }
    }

    // endregion

    // region playing a saved critique

    private void setUpPlayback(Critique critique)
    {
        this.critique = critique;
        CritiqueDatabase database = new CritiqueDatabase(this, critique.getPath());
        CritiqueInfo info = database.loadInfo();
        // The database is needed only for the info, so it is closed right away.
        database.close();
        if (info == null)
        {
            ToastUtils.showShortResource(this, R.string.analyze_critique_failed);
            finish();
            return;
        }
        critiqueDuration = info.getLong("CritiqueDuration");
        try
        {
            // More than one track selects the dual view; a missing count counts as one track.
            critiquePlayer = info.getIntOrDefault("CritiqueNumberOfTracks", 1) > 1
                ? new DualCritiqueView(this, critique.getPath())
                : new CritiquePlayer(this, critique.getPath());
        }
        catch (VideoFailedException | IOException | RuntimeException e)
        {
            DebugLogger.logErrorWithThrowable(this, e, "Can't play critique %s", critique.getPath());
            ToastUtils.showShortResource(this, R.string.analyze_critique_failed);
            finish();
            return;
        }

        // The audio path comes from the info, or the critique's own audio path when the info has
        // none.
        String audioPath = info.getProperty("AudioFilePath", critique.getAudioPath());
        if (audioPath != null && new java.io.File(audioPath).exists())
        {
            voiceOver = new MediaPlayer();
            try
            {
                voiceOver.setDataSource(audioPath);
                // prepare runs synchronously; on failure the voice-over is dropped and playback
                // stays silent.
                voiceOver.prepare();
            }
            catch (IOException | RuntimeException e)
            {
                DebugLogger.logErrorWithThrowable(this, e, "Can't play the voice-over %s", audioPath);
                voiceOver.release();
                voiceOver = null;
            }
        }

        // The playback view fills the tracks container, which has no panes in this mode.
        playbackView = new PlaybackView(this);
        ViewGroup tracks = ViewUtils2.findRequiredView(this, R.id.analyzeTracks);
        tracks.addView(playbackView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        ViewUtils2.setChildVisibility(getWindow().getDecorView(), R.id.analyzeToolPanel, View.GONE);
        ViewUtils2.setChildVisibility(getWindow().getDecorView(), R.id.analyzeToolSetup, View.GONE);
        // The single wheel shows and scrubs the critique time.
        scrubFragment = findOrAdd(R.id.analyzeScrubWheel, CritiqueScrubFragment.class);
        refreshProgress();
    }

    /**
     * The critique time being shown, in milliseconds.
     */
    public long getCritiqueTime()
    {
        return playbackClock.getTime();
    }

    public long getCritiqueDuration()
    {
        return critiqueDuration;
    }

    private void togglePlayback()
    {
        playing = !playing;
        if (playing)
        {
            if (playbackClock.getTime() >= critiqueDuration)
            {
                // Playing from the end starts over at 0.
                seekCritique(0);
            }
            playbackClock.start();
            if (voiceOver != null)
            {
                // The voice-over is seeked to the clock before it starts, so the two begin
                // together.
                voiceOver.seekTo((int) playbackClock.getTime());
                voiceOver.start();
            }
            handler.post(progressUpdater);
        }
        else
        {
            playbackClock.stop();
            if (voiceOver != null && voiceOver.isPlaying())
            {
                voiceOver.pause();
            }
        }
        playbackView.invalidate();
        updateControls();
    }

    /**
     * Shows the critique at the given time.
     */
    public void seekCritique(long time)
    {
        // The running state is saved first and the clock restarted after the reset and advance, so
        // a seek leaves playback running or paused as it was.
        boolean wasRunning = playbackClock.isRunning();
        playbackClock.reset();
        // With a 10,000 ms critique, a seek to 12,000 stops at 10,000 and one to -50 at 0.
        playbackClock.advance((int) Math.max(0, Math.min(time, critiqueDuration)));
        if (wasRunning)
        {
            playbackClock.start();
        }
        if (voiceOver != null)
        {
            voiceOver.seekTo((int) playbackClock.getTime());
        }
        playbackView.invalidate();
        refreshProgress();
    }

    /**
     * Asks before deleting the critique being shown.
     */
    public void onClickDelete(View view)
    {
        // The dialog confirms and the deletion goes through deleteCritique.
        new DeleteConfirmDialog().show(getFragmentManager(), null);
    }

    /**
     * Deletes the critique being shown, with its files, and closes the screen.
     */
    public void deleteCritique()
    {
        if (critique == null)
        {
            return;
        }
        // The player and voice-over are released before the critique's row is deleted.
        releasePlayback();
        getContentResolver().delete(critique.getContentUri(), null, null);
        ToastUtils.showShortResource(this, R.string.analyze_critique_deleted);
        setResult(RESULT_OK);
        finish();
    }

    private void releasePlayback()
    {
        playing = false;
        playbackClock.stop();
        if (voiceOver != null)
        {
            voiceOver.release();
            voiceOver = null;
        }
        if (critiquePlayer != null)
        {
            try
            {
                critiquePlayer.close();
            }
            catch (IOException | RuntimeException e)
            {
                DebugLogger.logErrorWithThrowable(this, e, "Closing the critique player failed");
            }
            critiquePlayer = null;
        }
    }

    /**
     * Draws the saved critique at the time of the playback clock, frame after frame while it
     * plays.
     */
    private class PlaybackView extends View
    {
        PlaybackView(Context context)
        {
            super(context);
            setId(R.id.analyzePlayback);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            if (critiquePlayer == null)
            {
                return;
            }
            // Past the end, the last frame is drawn.
            long time = Math.min(playbackClock.getTime(), critiqueDuration);
            critiquePlayer.drawFrame(canvas, time);
            // At the end of playback this toggles to paused, which stops the clock and voice-over;
            // otherwise it asks for another frame, so the view redraws each animation frame while
            // playing.
            if (playing && playbackClock.getTime() >= critiqueDuration)
            {
                togglePlayback();
            }
            else if (playing)
            {
                postInvalidateOnAnimation();
            }
        }
    }

    // endregion

    /**
     * Says whether the videos to analyze are still being fetched; play and record are off until
     * they are there.
     */
    public void setWaitingForVideos(boolean waiting)
    {
        waitingForVideos = waiting;
        updateControls();
    }

    /**
     * Analyzes the sources from track firstTrack on, in place of what those tracks show, with the
     * screen's saved state (or null for a fresh start).
     */
    public void loadSources(int firstTrack, Bundle state, com.evvalor.androideye.critique.source.RecordingSource... sources)
    {
        // Keeps the tracks before firstTrack and appends the new sources: firstTrack 1 with one
        // source keeps track 0 and replaces track 1.
        List<RecordingContainer> next = new ArrayList<>(containers.subList(0, Math.min(firstTrack, containers.size())));
        for (com.evvalor.androideye.critique.source.RecordingSource source : sources)
        {
            next.add(source.getContainer());
        }
        Intent intent = createIntent(this, next.toArray(new RecordingContainer[0]));
        if (state != null)
        {
            intent.putExtras(state);
        }
        // A new screen with the new containers takes the place of this one.
        startActivity(intent);
        finish();
    }

    private void updateControls()
    {
        View root = getWindow().getDecorView();
        for (int id : new int[] { R.id.analyzePlay, R.id.analyzeRecord })
        {
            View control = ViewUtils2.findChildView(root, id);
            if (control != null)
            {
                // Play and record stay disabled until the videos are there.
                control.setEnabled(!waitingForVideos);
            }
        }
        ViewUtils2.setChildText(root, R.id.analyzePlay, getString(playing ? R.string.analyze_pause : R.string.analyze_play));
        ViewUtils2.setChildText(root, R.id.analyzeRecord,
            getString(recorder != null ? R.string.analyze_stop_critique : R.string.analyze_record_critique));
        // Record shows only while analyzing, delete only while playing a critique back.
        ViewUtils2.setChildVisibility(root, R.id.analyzeRecord, critique == null ? View.VISIBLE : View.GONE);
        ViewUtils2.setChildVisibility(root, R.id.analyzeDelete, critique != null ? View.VISIBLE : View.GONE);
        ViewUtils2.setChildVisibility(root, R.id.analyzeRecordTime,
            recorder != null || critique != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The wheels exist once the scrub fragment has its view.
        if (scrubFragment != null)
        {
            // Set in onStart, when the scrub fragment has its view and its wheels exist.
            for (ScrubWheel wheel : scrubFragment.getScrubWheels())
            {
                wheel.setOnScrubListener(this);
            }
        }
        refreshProgress();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        InterruptedCritiqueHelper.resumeInterrupted(this);
    }

    @Override
    protected void onPause()
    {
        // A critique can't go on in the background: it is saved as it stands, and offered again
        // when the app comes back.
        if (recorder != null)
        {
            // finishCritique clears recorder, so an interrupted critique is saved only once.
            RecordingContainer interrupted = finishCritique();
            InterruptedCritiqueHelper.setInterruptedUri(this, interrupted.getRecording().getContentUri());
        }
        if (playing)
        {
            // Since playing is true, this pauses the videos, or in critique mode toggles playback
            // off.
            onClickPlay(null);
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_SELECTED_TOOL, selectedToolId);
        for (int track = 0; track < holders.length; track++)
        {
            Bundle trackState = new Bundle();
            // Each pane's drawings go into their own bundle, which setUpAnalysis reads back.
            holders[track].saveState(trackState);
            outState.putBundle(STATE_TRACK + track, trackState);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the progress loop so it doesn't run after the views are gone.
        handler.removeCallbacks(progressUpdater);
        if (toolSetupSubscription != null)
        {
            toolSetupSubscription.unsubscribe();
        }
        for (int track = 0; track < players.length; track++)
        {
            closeVideo(track);
        }
        // releasePlayback checks each resource for null, so it also runs in analysis mode.
        releasePlayback();
        super.onDestroy();
    }

    /**
     * The palette of the tool setup's color list. Its colors start as the app's drawing colors;
     * a replaced color is kept in the preferences.
     */
    public static class ColorPalette
    {
        /**
         * Prefix of the preference key; the slot index is appended, as in analyze.palette.3.
         */
        private static final String KEY = "analyze.palette.";
        /**
         * One entry per palette slot; load reads a saved value for each index up to this length.
         */
        private static final int[] DEFAULTS = {
            0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFFFFFFFF, 0xFF000000, 0xFFFB8C00, 0xFF8E24AA
        };

        private final List<Integer> colors = new ArrayList<>();

        ColorPalette()
        {
            for (int color : DEFAULTS)
            {
                colors.add(color);
            }
        }

        public List<Integer> getColors()
        {
            // A copy, so callers can't change the palette without going through setColor.
            return new ArrayList<>(colors);
        }

        /**
         * Reads the replaced colors.
         */
        public void load(Context context)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            for (int index = 0; index < DEFAULTS.length; index++)
            {
                // A slot without a saved color falls back to its default.
                colors.set(index, preferences.getInt(KEY + index, DEFAULTS[index]));
            }
        }

        /**
         * Replaces the color at the given index and keeps it.
         */
        public void setColor(Context context, int index, int color)
        {
            // An index outside the palette is ignored.
            if (index < 0 || index >= colors.size())
            {
                return;
            }
            colors.set(index, color);
            // apply stores the color in the background, and the list holds it right away.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY + index, color).apply();
        }
    }
}
