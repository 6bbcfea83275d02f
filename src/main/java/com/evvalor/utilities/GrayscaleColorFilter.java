/*
 * A color filter whose matrix has saturation zero, turning drawn colors gray. Instances come only
 * from grayscale(), since the constructor is private.
 */
package com.evvalor.utilities;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class GrayscaleColorFilter extends ColorMatrixColorFilter {

	private GrayscaleColorFilter(ColorMatrix colorMatrix) {
		super(colorMatrix);
	}

	public static GrayscaleColorFilter grayscale() {
		ColorMatrix saturatedMatrix = new ColorMatrix();
		saturatedMatrix.setSaturation(0);
		return new GrayscaleColorFilter(saturatedMatrix);
	}

}
