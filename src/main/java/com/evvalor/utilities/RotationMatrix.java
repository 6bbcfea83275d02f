package com.evvalor.utilities;

import android.graphics.Matrix;

/**
 * A {@link Matrix} that can report the rotation angle it applies.
 */
public class RotationMatrix extends Matrix {

    public double getRotationDegrees() {
        // Rounded to whole degrees, so identity reports 360.
        return Math.round(getRotationRadians() * (180 / Math.PI));
    }

    public double getRotationRadians() {
        float[] angle = new float[9];
        getValues(angle);
        // An identity matrix gives atan2(0, 1) = 0, so the result is 2π.
        return Math.PI - Math.atan2(angle[1], angle[0]) + Math.PI;
    }
}
