/*
 * Builds an exposure_mode request from a mode and an x/y point given in percent. Both coordinates
 * are clamped to 0..100 at construction, so the URL is built only from stored values.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SetExposureSelectCommand extends CameraCommandBase {

    private static final String GPCONTROL = "/command/liveview/exposure_mode";

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int MODE_AUTO = 1;
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int MODE_ISO_LOCK = 2;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}
    private final int mMode;
    private final int mXpercent;
    private final int mYpercent;


    /**
     * The mode is stored unchecked. For mode 1, x 150 and y 30, the path sent is
     * /command/liveview/exposure_mode?mode=1&x=100&y=30.
     */
    public SetExposureSelectCommand(@Mode int mode, int xPercent, int yPercent) {
        mMode = mode;
        mXpercent = validate(xPercent);
        mYpercent = validate(yPercent);
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender senderManager) {
        return new CameraCommandResult(senderManager.sendCommand(GPCONTROL + "?mode=" + mMode + "&x=" +
                mXpercent + "&y=" + mYpercent));
    }

    /**
     * Clamps to the closed range 0..100: -5 becomes 0, 150 becomes 100, and 42 is unchanged.
     */
    private int validate(int v) {
        if (v < 0) {
            return 0;
        } else if (v > 100) {
            return 100;
        }
        return v;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_EXPOSURE_SELECT_SET";
    }
}
