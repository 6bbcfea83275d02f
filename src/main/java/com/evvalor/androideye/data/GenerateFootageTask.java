package com.evvalor.androideye.data;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DialogTask;
import com.evvalor.utilities.ProgressDialogFragment;

import java.util.Arrays;

/**
 * Creates sample footage, then critiques, reporting one progress step per item created.
 */
public class GenerateFootageTask extends DialogTask {

    public GenerateFootageTask(FragmentActivity activity, ProgressDialogFragment progress, String tag) {
        super(activity, progress, tag);

        // Report initial progress
        reportProgress(0);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        // params needs at least four values: footage count, critique count, drawingObjectCount and maxMovePoints. The
        // raw task gets them as an Object[], so they are copied into an Integer[].
        return generateFootageAndCritiques(Arrays.copyOf(params, params.length, Integer[].class));
    }
    @Override
    public void onCancelled(Object result) {
        onCancelledResult((Boolean)result);
    }

    @Override
    public void onPostExecute(Object result) {
        onFinished((Boolean)result);
    }
	
	/**
	 * Progress climbs from 0 to footage plus critiques; for example, 3 footage and 2 critiques
	 * report 1 through 5.
	 */
	protected Boolean generateFootageAndCritiques(Integer... params) {
        // Load parameters
		int footage = params[0];
		int critiques = params[1];
        int drawingObjectCount = params[2];
        int maxMovePoints = params[3];

        // Make recordings
        SampleRecordingCreator creator = new SampleRecordingCreator(getActivity());

        // Report completed for each recording
        int done = 0;
		// A failed item is logged and still counted, so progress reaches the total even when some
		// items fail.
		for (int i = 0; i < footage && !isCancelled(); i++) {
            try {
                creator.createSampleRecording(getActivity());
            } catch (Exception e) {
                DebugLogger.logErrorWithThrowable(GenerateFootageTask.class, e, "Failed generating footage", new Object[0]);
            }
            ++done;
            reportProgress(done);
        }
		for (int i = 0; i < critiques && !isCancelled(); i++) {
            try {

                creator.generateCritique(getActivity(), false, drawingObjectCount, maxMovePoints);
            } catch (Exception e) {
                DebugLogger.logErrorWithThrowable(GenerateFootageTask.class, e, "Failed generating critique", new Object[0]);
            }
            ++done;
            reportProgress(done);
        }

    	// Returns true even when individual items failed.
    	return true;
	}

    /**
     * Mark current progress
     * @param done The number of completed steps
     * @return <code>false</code> if the task has been cancelled
     */
    public boolean reportProgress(int done) {
        // The loops above stop early once the task has been cancelled.
        publishProgress(new Integer[]{done});
        return !isCancelled();
    }

    /**
     * Hands the result to DialogTask's own completion handling.
     */
    public void onFinished(Boolean success) {
        super.onPostExecute(success);
    }

    public void onCancelledResult(Boolean success) {
        super.onCancelled(success);
    }
}
