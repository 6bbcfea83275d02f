/*
 * Turns a camera's preview stream on or off through its control gateway, based on an intent
 * carrying the camera guid and an op code. The camera is looked up in the shared CameraCollection,
 * and a null intent or an unknown guid ends handling silently. After the gateway call, an optional
 * ResultReceiver from the intent is sent RESULT_START or RESULT_STOP with no data.
 */
package com.torterex.wsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;

/**
 * Starts and stops the camera preview stream.
 */
public class PreviewService extends IntentService {
    public static final String TAG = PreviewService.class.getSimpleName();

    public static final String EXTRA_OP_CODE = "extra_op_code";
    public static final String EXTRA_CAMERA_GUID_STRING = "extra_guid";
    public static final int OP_PREVIEW_START = 1;
    public static final int OP_PREVIEW_STOP = 2;

    public static final String EXTRA_RESPONSE_LTP_START_RESULT = "ltp_start_result";
    public static final int RESULT_START = 5;
    public static final int RESULT_STOP = 6;

    /*
     * Optional Parcelable receiver, notified after the preview has been started or stopped.
     */
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    public PreviewService() {
        super("GoPro Preview Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        final int opCode = intent.getIntExtra(EXTRA_OP_CODE, -1);
        // Absent unless the caller added one, in which case this stays null and the sends below
        // are skipped.
        final ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);

        final String guid = intent.getStringExtra(EXTRA_CAMERA_GUID_STRING);
        final GoProCamera camera = CameraCollection.getInstance().get(guid);
        if(camera == null) {
            return;
        }

        // An unknown op code, including -1 from a missing extra, matches neither case, so nothing
        // is changed and the receiver is not notified.
        switch (opCode) {
            case OP_PREVIEW_START:
                // The gateway's return value is not checked, so the receiver is sent RESULT_START
                // whatever the outcome of the call.
                camera.getControlGateway().setPreviewEnabled(camera, true);
                if (resultReceiver != null) {
                    resultReceiver.send(RESULT_START, null);
                }

                break;
            case OP_PREVIEW_STOP:
                camera.getControlGateway().setPreviewEnabled(camera, false);

                if (resultReceiver != null) {
                    resultReceiver.send(RESULT_STOP, null);
                }

                break;
        }
    }
}
