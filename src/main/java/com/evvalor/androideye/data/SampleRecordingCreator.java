package com.evvalor.androideye.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectController;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectFactory;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.video.PlaybackClock;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.critique.CritiqueRecorder;
import com.evvalor.androideye.critique.DrawingObjectTrack;
import com.evvalor.androideye.critique.PlaybackEvent;
import com.evvalor.androideye.critique.PlaybackEventRecorder;
import com.evvalor.androideye.critique.ToolConfig;
import com.evvalor.androideye.critique.ToolConfigDatabase;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ArrayUtils2;
import com.evvalor.utilities.BitmapUtils;
import com.evvalor.utilities.Resolution;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Generates sample Recordings, Critiques, and any associated files.
 * It will not add the sample data to the cloud. 
 */
public class SampleRecordingCreator {
    /**
     * Pairs the generated Critique with the CritiqueDatabase it was recorded into.
     */
    class CritiqueResult {
        Critique critique;
        CritiqueDatabase session;

        public CritiqueResult(Critique critique, CritiqueDatabase session) {
            this.critique = critique;
            this.session = session;
        }
    }

    /**
     * Colors from this palette are picked at random, independently of the tool type, for each
     * drawing object.
     */
    static final Integer[] colorPalette = {
            R.color.CERed,
            R.color.CEGreen,
            R.color.CEBlue,
            R.color.CEYellow,
            R.color.CEWhite
    };

    private Context context;
    private Random random;

    /**
     * Creates a sample recording creator in the specified context.
     * 
     * @param context
     */
    public SampleRecordingCreator(Context context) {
        this.context = context;
        random = new Random();
    }

    /**
     * Creates a sample Recording by copying a randomly chosen existing
     * recording to a new file path.
     * 
     * @return Recording that copies the source file
     * @throws FileUtilities.StorageUnavailableException if storage is unavailable
     * @throws IOException if the files cannot be copied
     */
    public RecordingContainer createSampleRecording(Context context)
            throws FileUtilities.StorageUnavailableException, IOException {
        // Paths are handled without ".eye" so the same base name can take the .eye, .jpg and .m4a
        // suffixes.
        String filepathToSave = FileUtilities.getNewFilePath(context, FileUtilities.FileType.RECORDING)
                .replace(".eye", "");
        List<String> candidateVideos = FileUtilities.listFiles(
                FileUtilities.Directories.getRecordingsDirectory(), ".eye");
        String candidateFilepath = ArrayUtils2.randomListElement(random, candidateVideos).replace(
                ".eye", "");

        // The files are copied before the recording is registered, so the store sees an existing
        // .eye file.
        copyRecordingFiles(candidateFilepath, filepathToSave);

        RecordingContainer result = RecordingStore.addLocalFootage(filepathToSave + ".eye");

        return result;
    }

    /**
     * Copies the source video and accompanying files to a new file.
     * 
     * @param source Video to copy from
     * @param destination Video to copy to
     */
    private void copyRecordingFiles(String source, String destination) throws IOException {
        // A recording is three sibling files that share a base name and differ only by extension.
        com.google.common.io.Files.copy(new File(source + ".eye"), new File(destination + ".eye"));
        com.google.common.io.Files.copy(new File(source + ".jpg"), new File(destination + ".jpg"));
        com.google.common.io.Files.copy(new File(source + ".m4a"), new File(destination + ".m4a"));
    }

    /**
     * Calls buildCritique without specifying a footage source or colors.
     * colors default to default order of DrawingObjectFactory
     * footage source is pulled randomly from a list of all footage
     * 
     * @param context Context in use
     * @param tempCritique Whether the Critique is temporary or permanent
     * @param drawingObjects How many annotations to be drawn
     * @param dropOutLayers Upper bound for the number of move points per annotation
     * @return CritiqueResult of the critique created
     * @throws FileUtilities.StorageUnavailableException if storage is unavailable
     */
    public CritiqueResult generateCritique(Context context, boolean tempCritique,
            int drawingObjects, int dropOutLayers) throws FileUtilities.StorageUnavailableException {
        return buildCritique(context, tempCritique, DrawingObjectFactory.defaultOrder, null,
                drawingObjects, dropOutLayers);
    }

    /**
     * Simulates a critique process to create a fake Critique file.
     * 
     * @param context Context in use
     * @param tempCritique Whether the Critique is temporary or permanent
     * @param colorOrder Order to call colors from for use in DrawingObjects
     * @param source Footage to base the Critique on
     * @param drawingObjects How many annotations to be drawn
     * @param dropOutLayers Upper bound for the number of move points per annotation
     * @return CritiqueResult of the critique created
     * @throws FileUtilities.StorageUnavailableException if storage is unavailable
     */
    private CritiqueResult buildCritique(Context context, boolean tempCritique,
            Integer[] colorOrder, Footage source, int drawingObjects, int dropOutLayers)
            throws FileUtilities.StorageUnavailableException {
        // A temporary critique keeps basePath null for both addCritique and CritiqueDatabase.
        String basePath = null;
        if (!tempCritique) {
            basePath = FileUtilities
                    .getNewFilePath(context, FileUtilities.FileType.CRITIQUE);
        }

        if (source == null) {
            source = pickRandomFootage(random);
            if (source == null) {
                return null;
            }
        }
        RecordingContainer container = RecordingStore.getContainer(source.getId());
        Critique critique = (Critique) RecordingStore.addCritique(basePath, 0L,
                new RecordingContainer[]{container}).getRecording();

        Resolution rezOfSource = source.getResolution(this.context);
        DrawingObjectFactory factory = new DrawingObjectFactory(this.context,
                rezOfSource.getWidth(),
                rezOfSource.getHeight());
        ToolConfig initialConfig = ToolConfigDatabase.getInstance(this.context)
                .createDefault();

        // These are starting defaults only; randomizeColors overrides type and color for every
        // drawing object.
        factory.setColor(initialConfig.getColor());
        factory.setObjectType(initialConfig.getMode());

        PlaybackClock clock = new PlaybackClock();

        DrawingObjectController doc = new DrawingObjectController(this.context, factory);
        doc.setClock(clock);

        // The clock is started before the recorder, so the recorder's timer is already running
        // when recording begins.
        clock.start();

        PlaybackEventRecorder playbackEventRecorder = new PlaybackEventRecorder();
        CritiqueDatabase db = new CritiqueDatabase(this.context, basePath);

        CritiqueRecorder recorder = new CritiqueRecorder(db, source.getPath(),
                rezOfSource.getWidth(), rezOfSource.getHeight(), 0, 0, 2);
        recorder.setTimer(clock);
        recorder.addTrack(new DrawingObjectTrack(doc, 0));
        recorder.addTrack(playbackEventRecorder);
        // The recorder must be started before any event or touch is fed in, or those inputs would
        // not be captured.
        recorder.start();

        // The single playback event is recorded first, ahead of all drawing.
        playbackEventRecorder.addEvent(new PlaybackEvent(clock.getTime(), 1, 1, 0, source.getPath()));

        // Each drawing object is one gesture: a down point, then zero or more move points, then an
        // up point.
        for (int i = 0; i < drawingObjects; i++) {
            randomizeColors(factory, colorOrder);
            addRandomStroke(doc, clock, rezOfSource);
            addRandomStrokes(doc, clock, dropOutLayers, rezOfSource);
            addRandomHighlight(doc, clock, rezOfSource);
        }

        // The snapshot is rendered from the controller before the recorder is finished.
        renderFinalFrame(doc, critique, rezOfSource);

        recorder.finish();

        return new CritiqueResult(critique, db);

    }

    /**
     * Creates the final frame of the Critique and saves it to file
     * 
     * @param doc the DrawingObjectController containing the objects to render
     * @param critique the Critique whose snapshot path should be saved
     */
    private void renderFinalFrame(DrawingObjectController doc, Critique critique,
            Resolution rezOfSource) {
        // The snapshot uses the source video's full resolution.
        Bitmap bitmap = BitmapUtils.createBlankBitmap(rezOfSource.getWidth(),
                rezOfSource.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        DrawingObjectList.drawAll(canvas, -1, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                doc.getDrawingObjects());
        // No file is written when the critique has no snapshot path.
        if (!Strings.isNullOrEmpty(critique.getSnapshotPath())) {
            BitmapUtils.saveBitmap(bitmap, critique.getSnapshotPath());
        }

    }

    /**
     * Randomizes the type and color of the tool to be used
     * 
     * @param factory to be used to make objects
     * @param colorOrder an ordering of the colors in DrawingObjectFactory
     */
    private void randomizeColors(DrawingObjectFactory factory, Integer[] colorOrder) {
        // Type and color are chosen independently. The factory then takes them back through
        // getMode and getColor.
        ToolConfig toolConfig = new ToolConfig(-1,
                ArrayUtils2.randomElement(random, colorOrder),
                ArrayUtils2.randomElement(random, colorPalette));
        factory.setObjectType(toolConfig.getMode());
        factory.setColor(toolConfig.getColor());
    }

    /**
     * Adds one random starting touch point and records it in the controller
     * 
     * @param controller where the action handled
     * @param clock to keep track of the time
     */
    private void addRandomStroke(DrawingObjectController controller, PlaybackClock clock,
            Resolution rezOfSource) {
        double posX = random.nextDouble() * rezOfSource.getWidth() / rezOfSource.getWidth();
        double posY = random.nextDouble() * rezOfSource.getHeight() / rezOfSource.getHeight();
        // Pause lengths are 0 to 249 ms.
        int pauseLengthMS = random.nextInt(250);

        // Time is advanced before the down point, so each gesture starts after a random gap.
        clock.advance(pauseLengthMS);
        // Action 0 matches MotionEvent.ACTION_DOWN and starts a new object.
        controller.onTouchPoint(0, posX, posY, 0, false);
    }

    /**
     * Adds a list of random move points and records it in controller
     * 
     * @param controller where the action handled
     * @param clock to keep track of the time
     */
    private void addRandomStrokes(DrawingObjectController controller, PlaybackClock clock,
            int dropOutLayers, Resolution rezOfSource) {
        int pauseLengthMS;
        // dropOutLayers must be at least 1, or nextInt throws. For example, 5 gives 0 to 4 move
        // points.
        int strokeNumber = random.nextInt(dropOutLayers);
        for (int i = 0; i < strokeNumber; i++) {
            double posX = random.nextDouble() * rezOfSource.getWidth() / rezOfSource.getWidth();
            double posY = random.nextDouble() * rezOfSource.getHeight() / rezOfSource.getHeight();
            pauseLengthMS = random.nextInt(250);

            // Action 2 matches ACTION_MOVE. Here the point is sent before time advances.
            controller.onTouchPoint(0, posX, posY, 2, false);
            clock.advance(pauseLengthMS);
        }
    }

    /**
     * Adds one random ending touch point and records it in the controller
     * 
     * @param controller where the action handled
     * @param clock to keep track of the time
     */
    private void addRandomHighlight(DrawingObjectController controller, PlaybackClock clock,
            Resolution rezOfSource) {
        int pauseLengthMS;
        double posX = random.nextDouble() * rezOfSource.getWidth() / rezOfSource.getWidth();
        double posY = random.nextDouble() * rezOfSource.getHeight() / rezOfSource.getHeight();
        pauseLengthMS = random.nextInt(250);

        clock.advance(pauseLengthMS);
        // Action 1 matches ACTION_UP and finishes the object.
        controller.onTouchPoint(0, posX, posY, 1, false);
    }

    /**
     * Picks from all the footage in the local video database and returns one
     * Recording at random
     * 
     * @return A Recording of footage which finished conversion and is local, or null if there is none
     */
    private static Footage pickRandomFootage(Random random) {
        FluentIterable<Footage> recordings = com.getbase.android.db.d.f
                .a(LocalVideosProvider.RecordingUris.recordingsUri)
                .a("ImportStatus=?",
                        new String[]{LocalVideosDatabaseHelper.ConvertStatus.COMPLETE.name()})
                .a("Type=?", new Integer[]{Integer.valueOf(1)})
                .a(RecordingStore.getResolver())
                .a(RecordingStore::recordingFromCursor)
                .filter(Footage.class);
        // An empty result gives null rather than an exception.
        return recordings.isEmpty() ? null : recordings.get(random.nextInt(recordings.size()));
    }

}
