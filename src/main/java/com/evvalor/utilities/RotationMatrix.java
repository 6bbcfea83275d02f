package com.evvalor.utilities;

import android.graphics.Matrix;

/**
 * A {@link Matrix} that can report the rotation angle it applies.
 */
public class RotationMatrix extends Matrix {

    public double getRotationDegrees() {
        // Rounded to whole degrees, so identity reports 0.
        return Math.round(getRotationRadians() * (180 / Math.PI));
    }

    public double getRotationRadians() {
        float[] values = new float[9];
        getValues(values);
        // MSKEW_X holds -sin and MSCALE_X holds cos, so an identity matrix gives 0.
        return -Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]);
    }
}
