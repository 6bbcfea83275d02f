/*
 * Shows a live preview from a connected camera and drives its recording for the video recorder
 * activity. The discovery base class finds and connects the camera. onCameraConnected stores it,
 * builds a facade, remembers the record key so a later scan reconnects without asking, checks
 * readiness in the background, and starts the preview with status updates. Start and stop are sent
 * as the same shutter-toggle service command; its result comes back through a ResultReceiver on
 * the handler and is forwarded to the caller's RecorderCallback. Connection, no-device and
 * disconnect events go to every registered CameraStatusListener.
 */
package com.evvalor.android.gopro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.service.C2Service;
import com.torterex.wsdk.view.PreviewWindow;
import com.evvalor.android.rx.RetryWithDelay;
import com.evvalor.android.recorder.RecorderCallback;
import com.evvalor.android.recorder.VideoQuality;
import com.evvalor.android.recorder.VideoRecorderActivity;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ViewUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class GoProSDKCameraControllerFragment extends GoProDiscoveryFragment implements VideoRecorderActivity.RecorderController {

    /**
     * Key of the record to reconnect to. It is restored from saved state or arguments, updated on
     * each connection, saved in onSaveInstanceState and matched in showDeviceSelection.
     */
    protected String scanRecordKey;

    private PreviewWindow previewWindow;
    private ProgressBar scanProgress;
    private CameraFacade cameraFacade;
    private GoProCamera camera;
    /**
     * True between a previewWindow.onResume and the next onPause, so each of those is called once
     * per resume/pause pair.
     */
    private boolean previewStarted;
    /**
     * Token returned by startStatusUpdating; the same token must be passed back to stop that
     * subscription.
     */
    private String statusUpdateToken;
    /**
     * setListener(CameraStatusListener) only appends to this list, and every event goes to every
     * listener added.
     */
    private List<CameraStatusListener> listeners = new ArrayList<>();
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so result
     * callbacks run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The same toggle command both starts and stops recording, so this tag records which one a
     * given result answers.
     */
    private enum ShutterCommand {
        STARTING,
        STOPPING
    }

    public interface CameraStatusListener {
        void onModelAvailable(String model);
        void onNoDevicesFound();
        void onConnectionError(String error);
        void onDisconnected();
    }

    /**
     * Registered in onResume and unregistered in onPause, so disconnect broadcasts reach listeners
     * only while the fragment is resumed.
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            for (CameraStatusListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gopro_sdk_camera_controller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        previewWindow = (PreviewWindow)ViewUtils2.findChildView(view, R.id.preview_window);
        scanProgress = (ProgressBar)ViewUtils2.findChildView(view, R.id.gopro_scan_progress);

        if (savedInstanceState != null) {
            // Saved state takes priority over arguments, so a key learned from a connection after
            // creation survives recreation.
            scanRecordKey = BundleUtils.getString(savedInstanceState, "com.evvalor.android.gopro.GoProGlobals.EXTRA_SCAN_RECORD_KEY");
        }
        else {
            scanRecordKey = BundleUtils.getString(getArguments(), "com.evvalor.android.gopro.GoProGlobals.EXTRA_SCAN_RECORD_KEY");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-null camera means a connection was made before this resume; the preview paused in
        // onPause is restarted.
        if (camera != null) {
            startPreview();
        }

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(disconnectReceiver, new IntentFilter("gopro.intent.action.DISCONNECTED_ALL"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("com.evvalor.android.gopro.GoProGlobals.EXTRA_SCAN_RECORD_KEY", scanRecordKey);
    }

    @Override
    protected void onCameraConnected(GpScanRecord currentScanRecord, GoProCamera camera) {
        this.camera = camera;
        Context appContext = getContext();
        if (appContext != null) {
            // If the fragment has no context, cameraFacade stays null and the media check after a
            // stop keeps failing.
            cameraFacade = new CameraFacade(appContext.getApplicationContext(), this.camera);
        }

        scanRecordKey = currentScanRecord.getKey();
        // Check readiness off the main thread, retrying a few times before giving up
        Async.fromCallable(this::checkCameraReadyAsync, Schedulers.io())
                .retryWhen(new RetryWithDelay(3, 500))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCameraReady, this::handleConnectionError);

        for (CameraStatusListener listener : listeners) {
            listener.onModelAvailable(this.camera.getModelString());
        }

        // The preview starts immediately and does not wait for the readiness check.
        startPreview();
    }

    private Boolean checkCameraReadyAsync() throws Exception {
        return checkCameraReady();
    }

    /**
     * The Boolean is not inspected; this is reached only after checkCameraReady returned true.
     */
    private void onCameraReady(Boolean ready) {
        applyShutterState();
    }

    private void handleConnectionError(Throwable t) {
        DebugLogger.logErrorWithThrowable(this, t, "Camera never became ready");
    }

    private void applyShutterState() {
        // A camera that is already recording is reported to the activity along with its playback
        // position, converted from seconds to milliseconds (for example, 12 becomes 12000).
        // Otherwise, a camera not in video mode is sent a set-mode command.
        if (camera.isShutterOn()) {
            if ((getActivity() instanceof VideoRecorderActivity)) {
                ((VideoRecorderActivity)getActivity()).setRecording(true, TimeUnit.SECONDS.toMillis(camera.getPlayBackPosition()));
            }
        }
        else if (camera.getMode() != CameraModes.Video) {

            Activity activity = getActivity();
            if (activity != null) {
                activity.startService(C2Service.newSetModeCommand(activity, camera.getGuid(), CameraModes.Video));
            }
        }
    }

    private boolean checkCameraReady() throws Exception {
        if (camera != null && camera.isCameraReady()) {
            return true;
        }
        else {
            throw new Exception("Camera is not ready");
        }
    }

    @Override
    protected void onConnectionError(String message) {
        for (CameraStatusListener listener : listeners) {
            listener.onConnectionError(message);
        }
    }

    @Override
    protected void onNoDevicesFound() {
        for (CameraStatusListener listener : listeners) {
            listener.onNoDevicesFound();
        }
    }

    /**
     * Each call starts a new status subscription and stops the one it replaces. The preview window
     * is resumed only once until the next onPause.
     */
    private void startPreview() {
        // The scan progress bar is hidden once a camera is available to preview.
        scanProgress.setVisibility(View.GONE);
        previewWindow.setCamera(camera);
        String replacedToken = statusUpdateToken;
        // The new subscription starts before the old one is stopped; on the first call the
        // replaced token is null.
        statusUpdateToken = camera.startStatusUpdating();
        camera.stopStatusUpdating(replacedToken);

        if (!previewStarted) {
            previewWindow.onResume();
            previewStarted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (previewStarted) {
            previewWindow.onPause();
            previewStarted = false;
        }

        // Without a camera, no status subscription was ever started.
        if (camera != null) {
            camera.stopStatusUpdating(statusUpdateToken);
        }

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(disconnectReceiver);
    }

    @Override
    public VideoQuality getSelectedQuality() {
        // Returns a fixed quality record in place of a chosen camera setting.
        return new VideoQuality(-1, "GOPRO", -1, -1, 0);
    }

    @Override
    public boolean startRecorder() {
        // Recording is toggled by a service command whose result arrives later, so the synchronous
        // variants always throw. Use setListener and stopRecordingWith instead.
        throw new UnsupportedOperationException("GoProCameraControllerFragment can only be controlled asynchronously");
    }

    @Override
    public File getRecordingFile(boolean finished) {
        // Like startRecorder, this has no synchronous answer and always throws.
        throw new UnsupportedOperationException("GoProCameraControllerFragment can only be controlled asynchronously");
    }

    @Override
    public void startRecordingWith(RecorderCallback listener) {
        // Until a camera has connected there is nothing to start.
        if (camera == null) {
            listener.onStartFailed(null);
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            // The result receiver is tagged STARTING, so a success reply calls onStarted.
            Intent command = C2Service.newToggleShutterCommand(activity, camera.getGuid());
            activity.startService(
                    C2Service.withResult(command, createResultReceiver(listener, GoProSDKCameraControllerFragment.ShutterCommand.STARTING))
            );
        }
    }

    @Override
    public void stopRecordingWith(boolean save, RecorderCallback listener) {
        Activity activity = getActivity();
        if (activity != null) {
            // The command is identical to the start command; only the STOPPING tag changes how the
            // reply is handled.
            Intent command = C2Service.newToggleShutterCommand(activity, camera.getGuid());
            activity.startService(
                    C2Service.withResult(command, createResultReceiver(listener, GoProSDKCameraControllerFragment.ShutterCommand.STOPPING))
            );
        }
    }

    /**
     * Each command gets its own receiver, so a start reply and a stop reply cannot overwrite each
     * other's callback.
     */
    private ResultReceiver createResultReceiver(RecorderCallback callback, ShutterCommand command) {
        GoProResultReceiver receiver = new GoProResultReceiver(handler);
        receiver.setPending(callback, command);
        return receiver;

    }

    private class GoProResultReceiver extends ResultReceiver {

        private GoProSDKCameraControllerFragment.ShutterCommand pendingCommand;
        private RecorderCallback listener;

        public GoProResultReceiver(Handler handler) {
            super(handler);
        }

        public void setPending(RecorderCallback listener, GoProSDKCameraControllerFragment.ShutterCommand pendingCommand) {
            this.listener = listener;
            this.pendingCommand = pendingCommand;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (pendingCommand) {
                case STARTING:
                    if (resultCode == C2Service.RESULT_OK) {
                        listener.onStarted();
                    }
                    else {
                        listener.onStartFailed(null);
                    }
                    break;
                case STOPPING:
                    if (resultCode == C2Service.RESULT_OK) {
                        // After a successful stop, the media check waits, with retries, for the
                        // camera's media to become available. onStopped is called whether the
                        // check succeeds or gives up.
                        Async.fromCallable(this::checkMediaAsync, Schedulers.io())
                                .retryWhen(new RetryWithDelay(3, 500))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::onMediaChecked, this::onMediaCheckFailed);
                    }
                    else {
                        listener.onStopFailed(null);
                    }
                    break;
                default:
                    break;
            }
        }

        private Boolean checkMediaAsync() throws Exception {
            return checkMediaAvailable();
        }

        private void onMediaChecked(Boolean ready) {
            listener.onStopped();
        }

        private void onMediaCheckFailed(Throwable t) {
            listener.onStopped();
            DebugLogger.logErrorWithThrowable(this, t, "Media never available");
        }

        private boolean checkMediaAvailable() throws Exception {
            // Reads the outer fragment's cameraFacade, which is set in onCameraConnected.
            if (cameraFacade != null && cameraFacade.isMediaAvailable()) {
                return true;
            }
            else {
                throw new Exception("Camera media is not available");
            }
        }
    }

    @Override
    public void showCameraInfo() {

    }

    @Override
    public int getCameraCount() {
        // Exactly one camera; switching, orientation and restart are no-ops.
        return 1;
    }

    @Override
    public boolean supportsMute() {
        return false;
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void onOrientationChanged(int degrees) {

    }

    @Override
    public void restartCamera() {

    }

    @Override
    public boolean usesAsynchronousApi() {
        return true;
    }

    @Override
    public boolean isRecordingActive() {
        // Always false. The recording state instead reaches the activity through
        // applyShutterState.
        return false;
    }

    @Override
    protected boolean isDiscoveryAllowed() {
        return true;
    }

    @Override
    protected void showDeviceSelection(List<GpScanRecord> scanRecords) {
        // If the remembered record is among the scan results, it is reconnected directly;
        // otherwise the base class shows the picker. A single result never reaches here, because
        // the base class connects to it first.
        for (GpScanRecord scanRecord : scanRecords) {
            if (TextUtils.equals(scanRecord.getKey(), scanRecordKey)) {
                connectToRecord(scanRecord);
                return;
            }
        }

        super.showDeviceSelection(scanRecords);
    }

    public void setListener(CameraStatusListener listener) {
        // Listeners are never removed, so adding the same listener twice delivers each event to it
        // twice.
        listeners.add(listener);
    }

    public GoProCamera getCamera() {
        return camera;
    }
}
