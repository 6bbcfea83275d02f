/*
 * Runs camera control commands in the background from intents. Static factory methods build an
 * intent carrying a camera guid, an op code and op-specific extras. onHandleIntent looks the
 * camera up in the shared CameraCollection, dispatches on the op code to the camera's control or
 * setup gateway, and reports the outcome. Each request that does not throw ends with a local
 * broadcast of ACTION_RESULT carrying a result code, an optional failure message and the original
 * request extras. A ResultReceiver attached through withResult is also sent the result code, but
 * only when handling reaches the end of the switch.
 */
package com.torterex.wsdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.control.GpControlGateway;
import com.torterex.wsdk.domain.camera.operation.setting.ChangeSettingCommand;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * Requests are queued by IntentService and handled one at a time on its worker thread, so commands
 * run in the order they were started.
 */
public class C2Service extends IntentService {
    public static final String TAG = C2Service.class.getSimpleName();

    /** Camera guid extra string */
    public static final String EXTRA_CAMERA_GUID = "camera_guid";
    /** Operation code extra that we will deserialize to perform the camera command */
    public static final String EXTRA_OP_CODE = "op_code";

    /** Send a setting command with an int value. Must provide the setting name as a String extra */
    public static final int OP_CODE_SEND_COMMAND_WITH_INT = 1;
    /** The String extra mapping to the setting name */
    public static final String EXTRA_OPERATION_NAME_STRING = "command_string";
    /** The Integer extra mapping to the command value */
    public static final String EXTRA_OPERATION_VALUE_INT = "command_value_int";

    /**
     * The on/off flag is read from EXTRA_OPERATION_VALUE_BOOL, the same key the locate op uses.
     */
    public static final int OP_CODE_SET_POWER = 6;
    public static final String EXTRA_OPERATION_VALUE_BOOL = "command_value_bool";

    /** Toggle camera shutter */
    public static final int OP_CODE_TOGGLE_SHUTTER = 2;
    /** Change camera mode to the next in cycle */
    public static final int OP_CODE_TOGGLE_MODE = 3;
    /** Set the current camera mode. Must provide mode enum as EXTRA_CAMERA_MODE */
    public static final int OP_CODE_SET_MODE = 4;
    /** The CameraModes enum extra */
    public static final String EXTRA_CAMERA_MODE = "mode_enum";
    /** Set the current camera mode group. Must provide mode group enum as EXTRA_CAMERA_MODE_GROUP */
    public static final int OP_CODE_SET_MODE_GROUP = 5;
    public static final String EXTRA_CAMERA_MODE_GROUP = "mode_group_enum";

    /**
     * This op code is private, so callers outside the class build locate requests through
     * newSetLocateOn rather than through the constant.
     */
    private static final int OP_CODE_LOCATE = 7;

    /** Result code of operation indicating success. Check extras for more info */
    public static final int RESULT_OK = 1;
    /** Result code for operations containing invalid parameters */
    public static final int RESULT_INVALID_PARAMS = 2;
    /** Result code of an operation indicating failure of command. Check extras for more info */
    public static final int RESULT_FAIL = 3;

    /** Intent action for receivers of result intents */
    public static final String ACTION_RESULT = "com.torterex.wsdk.action.c2.RESULT";

    /** Extra for result statuses */
    public static final String RESPONSE_EXTRA_RESULT_CODE = "response_result";
    /** Extra containing returned messages during results. Contains error messages if result failed.*/
    public static final String RESPONSE_EXTRA_FAIL_MESSAGE = "response_result_message";
    /** Extra mapping to the bundle with the original Intent Extras */
    public static final String RESPONSE_EXTRA_REQUEST_BUNDLE = "response_request_intent";

    /**
     * Holds the ResultReceiver added by withResult; the handler sends it the final result code
     * together with the request extras.
     */
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    /**
     * The option's operation string and int value become the name and value extras; the handler
     * rejects an empty name or a negative value as RESULT_INVALID_PARAMS.
     */
    public static Intent newSetSettingOptionCommand(Context context, String guid, SettingOption option) {
        final Intent intent = newIntent(context, C2Service.OP_CODE_SEND_COMMAND_WITH_INT, guid);
        intent.putExtra(C2Service.EXTRA_OPERATION_NAME_STRING, option.getOperation());
        intent.putExtra(C2Service.EXTRA_OPERATION_VALUE_INT, option.getValue());
        return intent;
    }

    public static Intent newToggleShutterCommand(Context context, String guid) {
        return newIntent(context, C2Service.OP_CODE_TOGGLE_SHUTTER, guid);
    }

    /**
     * The enum is stored as a Serializable extra and cast back to CameraModes in onHandleIntent.
     */
    public static Intent newSetModeCommand(Context context, String guid, CameraModes mode) {
        final Intent i = newIntent(context, C2Service.OP_CODE_SET_MODE, guid);
        i.putExtra(C2Service.EXTRA_CAMERA_MODE, mode);
        return i;
    }

    public static Intent newSetModeGroupCommand(Context context, String guid, CameraModes.ModeGroup group) {
        final Intent i = newIntent(context, C2Service.OP_CODE_SET_MODE_GROUP, guid);
        i.putExtra(C2Service.EXTRA_CAMERA_MODE_GROUP, group);
        return i;
    }

    public static Intent newSetPowerCommand(Context context, String guid, boolean powerOn) {
        final Intent i = newIntent(context, C2Service.OP_CODE_SET_POWER, guid);
        i.putExtra(C2Service.EXTRA_OPERATION_VALUE_BOOL, powerOn);
        return i;
    }

    public static Intent newSetLocateOn(Context context, String guid, boolean isOn) {
        final Intent i = newIntent(context, C2Service.OP_CODE_LOCATE, guid);
        i.putExtra(C2Service.EXTRA_OPERATION_VALUE_BOOL, isOn);
        return i;
    }

    /**
     * Shared base for every factory: it targets this service explicitly and sets the guid and op
     * code extras that onHandleIntent reads first.
     */
    private static Intent newIntent(Context context, int opCode, String guid) {
        final Intent i = new Intent(context, C2Service.class);
        i.putExtra(C2Service.EXTRA_CAMERA_GUID, guid);
        i.putExtra(C2Service.EXTRA_OP_CODE, opCode);
        return i;
    }

    /**
     * Returns the same intent it was given so the call can wrap a factory call directly, e.g.
     * withResult(newToggleShutterCommand(ctx, guid), rr).
     */
    public static Intent withResult(Intent i,  ResultReceiver rr) {
        i.putExtra(C2Service.EXTRA_RESULT_RECEIVER, rr);
        return i;
    }

    public C2Service() {
        super("C2 Service");
        // With redelivery on, if the process is killed while an intent is being handled, the
        // system restarts the service and delivers that intent again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        final Intent response = new Intent(C2Service.ACTION_RESULT);
        // The request extras are copied into every response so broadcast receivers can match a
        // result to the request that produced it.
        response.putExtra(C2Service.RESPONSE_EXTRA_REQUEST_BUNDLE, intent.getExtras());

        final String guid = intent.getStringExtra(C2Service.EXTRA_CAMERA_GUID);
        final GoProCamera camera = CameraCollection.getInstance().get(guid);
        final CameraFacade facade = new CameraFacade(this, camera);
        // A missing guid is a caller error and throws; a guid that is not in the collection is
        // reported as RESULT_FAIL by broadcast, and any ResultReceiver is not notified.
        if(camera == null) {
            if(guid == null) {
                throw new IllegalArgumentException("You need to pass a camera guid to the C2 service");
            }
            // Camera with guid provided is not existent in the collection
            response.putExtra(C2Service.RESPONSE_EXTRA_RESULT_CODE, C2Service.RESULT_FAIL);
            response.putExtra(C2Service.RESPONSE_EXTRA_FAIL_MESSAGE, "CameraCollection does not contain a camera with guid: " + guid);
            lbm.sendBroadcast(response);
            return;
        }
        final GpControlGateway gateway = camera.getControlGateway();
        // Starts as FAIL, so an unknown or missing op code (read as -1) falls through the default
        // branch and is reported as a failure.
        CameraCommandResult result = CameraCommandResult.FAIL;

        switch(intent.getIntExtra(C2Service.EXTRA_OP_CODE, -1)) {
            case C2Service.OP_CODE_SEND_COMMAND_WITH_INT:
                final String command = intent.getStringExtra(C2Service.EXTRA_OPERATION_NAME_STRING);
                // This early return and the one below broadcast RESULT_INVALID_PARAMS without a
                // failure message and skip the ResultReceiver.
                if(TextUtils.isEmpty(command)) {
                    // Valid command not passed
                    response.putExtra(C2Service.RESPONSE_EXTRA_RESULT_CODE, C2Service.RESULT_INVALID_PARAMS);
                    lbm.sendBroadcast(response);
                    return;
                }
                // A missing value extra reads as -1, so an absent value and a negative one are
                // both rejected.
                int value = intent.getIntExtra(C2Service.EXTRA_OPERATION_VALUE_INT, -1);
                if(value < 0) {
                    // Invalid command value
                    response.putExtra(C2Service.RESPONSE_EXTRA_RESULT_CODE, C2Service.RESULT_INVALID_PARAMS);
                    lbm.sendBroadcast(response);
                    return;
                }

                // When controls are unavailable, no command is sent and result stays FAIL; this
                // specific message survives because the generic error message is only added when
                // none is present.
                if(facade.isControlsAvailable()) {
                    result = camera.process(new ChangeSettingCommand(new SettingOption(command, value, command)));
                } else {
                    response.putExtra(C2Service.RESPONSE_EXTRA_FAIL_MESSAGE, "Camera unable to change settings right now. Check CameraFacade#isControlsAvailable before sending command.");
                }
                break;
            case C2Service.OP_CODE_TOGGLE_SHUTTER:
                // Sends the opposite of the camera's current shutter state, e.g. a camera
                // reporting shutter on gets setShutter(false).
                final boolean sendShutterOn = !camera.isShutterOn();
                Log.d(TAG, "Sent shutter: " + (sendShutterOn ? "on" : "off" ) );
                result = gateway.setShutter(sendShutterOn);
                break;
            case C2Service.OP_CODE_TOGGLE_MODE:
                Log.d(TAG, "Sent mode");
                // Moves one step along the fixed cycle in getNextMode, starting from the camera's
                // current mode.
                result = gateway.changeCameraMode(getNextMode(camera.getMode()));
                break;
            case C2Service.OP_CODE_SET_MODE:
                result = gateway.changeCameraMode((CameraModes)intent.getSerializableExtra(C2Service.EXTRA_CAMERA_MODE));
                break;
            case C2Service.OP_CODE_SET_MODE_GROUP:
                result = gateway.changeCameraModeGroup((CameraModes.ModeGroup) intent.getSerializableExtra(C2Service.EXTRA_CAMERA_MODE_GROUP));
                break;
            case C2Service.OP_CODE_SET_POWER:
                // Power has no implied default: a request without the boolean key throws instead
                // of choosing on or off.
                if (intent.getExtras().containsKey(EXTRA_OPERATION_VALUE_BOOL)) {
                    final boolean powerOn = intent.getBooleanExtra(EXTRA_OPERATION_VALUE_BOOL, true);
                    result = gateway.sendPower(powerOn);
                    Log.d(TAG, "set power - " + powerOn + ", result - " + result.isSuccess());
                } else {
                    throw new IllegalArgumentException("Set Power command requires a boolean value extra: EXTRA_OPERATION_VALUE_BOOL");
                }
                break;
            case OP_CODE_LOCATE:
                // An absent boolean reads as false, which turns locate off.
                final boolean isLocateOn = intent.getBooleanExtra(EXTRA_OPERATION_VALUE_BOOL, false);
                result = camera.getSetupGateway().setLocate(isLocateOn);
                break;
            default:
        }
        final boolean isSuccess = result.isSuccess();
        // Keeps any message an earlier branch already set and falls back to the result's own error
        // message.
        if(!isSuccess && !response.hasExtra(C2Service.RESPONSE_EXTRA_FAIL_MESSAGE)) {
            response.putExtra(C2Service.RESPONSE_EXTRA_FAIL_MESSAGE, result.getErrorMessage());
        }
        int resultCode = isSuccess ? C2Service.RESULT_OK : C2Service.RESULT_FAIL;
        response.putExtra(C2Service.RESPONSE_EXTRA_RESULT_CODE, resultCode);
        Log.d(TAG, "command result: " + isSuccess);
        lbm.sendBroadcast(response);

        // The receiver is notified after the broadcast and gets the original request extras, not
        // the response intent.
        if(intent.hasExtra(C2Service.EXTRA_RESULT_RECEIVER)) {
            final Parcelable receiver = intent.getParcelableExtra(C2Service.EXTRA_RESULT_RECEIVER);
            // A non-ResultReceiver Parcelable at this key throws only after the broadcast has
            // already gone out.
            if(!(receiver instanceof ResultReceiver)) {
                throw new IllegalArgumentException("Expecting type " + ResultReceiver.class.getSimpleName() + " for extra: EXTRA_RESULT_RECEIVER");
            }
            ((ResultReceiver)receiver).send(resultCode, intent.getExtras());
        }
    }

    /**
     * Cycles Video to Photo to Burst to TimeLapse and back to Video; any mode outside this cycle
     * also restarts at Video.
     */
    private CameraModes getNextMode(final CameraModes currentMode) {
        switch(currentMode) {
            case Video:
                return CameraModes.Photo;
            case Photo:
                return CameraModes.Burst;
            case Burst:
                return CameraModes.TimeLapse;
            case TimeLapse:
            default:
                return CameraModes.Video;
        }
    }
}
