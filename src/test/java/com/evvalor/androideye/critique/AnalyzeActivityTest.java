/*
 * Exercises the analysis screen under Robolectric. Each test first writes an empty video file,
 * registers it through RecordingStore and opens AnalyzeActivity on the returned container with a
 * fully set-up controller. A drawing is made by selecting a tool and sending a down, move and up
 * gesture to the first track's touch view. The tests then check undo and redo state, the
 * microphone request that comes before the screen opens, and a full cycle of recording, replaying
 * and deleting a critique. The helpers must run in the order footage, open, draw, because the
 * drawing helper needs a live track.
 */
package com.evvalor.androideye.critique;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectReader;
import com.evvalor.android.drawlib.drawingobject.Line;
import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.androideye.critique.tools.TrackDrawingFactory;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeActivityTest {
    /**
     * The Robolectric application supplies both the files directory for the footage and the
     * context for intents and critique databases.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    private RecordingContainer addFootage() throws IOException {
        // A zero-byte file is enough here: RecordingStore only needs an existing path to register.
        File video = new File(context.getFilesDir(), "clip.mp4");
        new FileOutputStream(video).close();
        return RecordingStore.addLocalFootage(video.getPath());
    }

    private ActivityController<AnalyzeActivity> open(RecordingContainer container) {
        // setup() takes the activity through create, start and resume, so its tracks and touch
        // views exist before any test touches them.
        return Robolectric.buildActivity(AnalyzeActivity.class, AnalyzeActivity.createIntent(context, container)).setup();
    }

    /** Selects the line tool and drags a line across the first pane. */
    private void drawLine(AnalyzeActivity activity) {
        // Each config with mode 2 is passed to selectTool in list order, so when several match,
        // the last one is selected last.
        for (ToolConfig config : ToolConfigDatabase.getInstance(activity).getConfigs()) {
            if (config.getMode() == 2) {
                activity.selectTool(config.getId());
            }
        }
        View touchView = activity.getTrack(0).touchView;
        // All three events share one down time, so the view treats them as one gesture; the move
        // goes from (10,10) to (100,80) pixels, giving the line a non-zero length.
        long down = SystemClock.uptimeMillis();
        touchView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 80, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 80, 0));
    }

    @Test
    public void drawsALineAndUndoesAndRedoesIt() throws IOException {
        AnalyzeActivity activity = open(addFootage()).get();
        // A freshly opened screen has nothing to undo.
        assertFalse(activity.canUndo());

        drawLine(activity);
        assertTrue(activity.canUndo());
        // The first drawing object on track 0 must be the line that the gesture made.
        assertTrue(activity.getTrack(0).getDrawingController().getDrawingObjects().get(0) instanceof Line);

        // The click handlers are called with a null view, so they must not depend on which view
        // was clicked.
        activity.onClickUndo(null);
        assertFalse(activity.canUndo());
        assertTrue(activity.canRedo());
        activity.onClickRedo(null);
        assertTrue(activity.canUndo());
        // Redo restores the same single line; it does not add a second object.
        assertEquals(1, activity.getTrack(0).getDrawingController().getDrawingObjects().size());
    }

    @Test
    public void oneVideoAsksForTheMicrophoneAndOpensWhenItIsRefused() throws IOException {
        // A bare FragmentActivity serves as the gallery host that the recording's menu controller
        // needs.
        FragmentActivity gallery = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // analyzeRecording starts the permission screen first, and the next started intent from
        // the gallery reveals which screen that is.
        addFootage().getMenuController(gallery).analyzeRecording();
        PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class,
            shadowOf(gallery).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // Refusing the microphone must still lead on to AnalyzeActivity, and the permission screen
        // is what starts it.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(AnalyzeActivity.class.getName(), shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsACritiqueThatPlaysBackAndIsDeleted() throws IOException {
        RecordingContainer footage = addFootage();
        AnalyzeActivity activity = open(footage).get();

        // The first click starts recording and the second stops it; the 400 ms and 600 ms sleeps
        // place the line about 400 ms into the critique and make the critique at least 1000 ms
        // long.
        activity.onClickRecord(null);
        assertTrue(activity.isRecording());
        SystemClock.sleep(400);
        drawLine(activity);
        SystemClock.sleep(600);
        activity.onClickRecord(null);
        assertFalse(activity.isRecording());

        Critique critique = (Critique) activity.getSavedCritique().getRecording();
        // Opens the saved critique file directly, to check what the recorder stored.
        CritiqueDatabase database = new CritiqueDatabase(context, critique.getPath());
        assertTrue(database.loadInfo().getLong("CritiqueDuration") >= 1000);
        // The critique's first video track points at the source footage file.
        assertEquals(footage.getRecording().getFilePath(), database.loadInfo().getVideoTrack(0).path);
        SQLiteDatabase db = database.getReadableDatabase();
        // Track 0's drawings are rebuilt with a factory sized 640 by 480.
        DrawingObjectList drawings = DrawingObjectReader.readDrawingObjects(db, 0,
            new TrackDrawingFactory(context, 640, 480, null, 0));
        db.close();
        assertEquals(1, drawings.size());
        // The line's start time is counted from the start of recording, so it is at least the 400
        // ms slept before drawing.
        assertTrue(drawings.get(0).getStartTime() >= 400);

        // Opening the saved container plays the critique instead of the raw footage, and its
        // duration must match the stored value.
        AnalyzeActivity player = open(activity.getSavedCritique()).get();
        assertEquals(database.loadInfo().getLong("CritiqueDuration"), player.getCritiqueDuration());
        player.onClickPlay(null);
        SystemClock.sleep(500);
        // After play and a 500 ms sleep, the critique clock has moved at least that far.
        assertTrue(player.getCritiqueTime() >= 500);

        // Deleting finishes the player, removes the file and drops the container from
        // RecordingStore.
        player.deleteCritique();
        assertTrue(player.isFinishing());
        assertFalse(new File(critique.getPath()).exists());
        assertNull(RecordingStore.getContainer(critique.getId()));
    }
}
