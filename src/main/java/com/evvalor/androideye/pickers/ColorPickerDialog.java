/*
 * Shows a color wheel with a saturation/value bar, starting at the color given to newInstance. On
 * Select, it passes the chosen color and the caller's callback bundle to the host activity, but
 * only if that activity implements ColorSelectionListener. Cancel just closes the dialog.
 */
package com.evvalor.androideye.pickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.evvalor.apps.coachseye.free.R;

public class ColorPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {
	private ColorPicker colorPicker;

	public static ColorPickerDialog newInstance(int currentColor) {
		return newInstance(currentColor, null);
	}

	/**
	 * callbackData is stored in the arguments and handed back unchanged with the selection, so one
	 * listener can tell its requests apart; it can be null.
	 */
	public static ColorPickerDialog newInstance(int currentColor, Bundle callbackData) {
		ColorPickerDialog dialog = new ColorPickerDialog();
		Bundle args = new Bundle();
		args.putInt("currentColor", currentColor);
		args.putBundle("callbackData", callbackData);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View view = View.inflate(getActivity(), R.layout.color_picker, null);

		colorPicker = (ColorPicker) view.findViewById(R.id.picker);
		SVBar svBar = (SVBar) view.findViewById(R.id.svbar);
		colorPicker.addSVBar(svBar);

		if (getArguments() != null && getArguments().containsKey("currentColor")) {
			// The old center color shows the starting color beside the new one.
			colorPicker.setOldCenterColor(getArguments().getInt("currentColor"));
			colorPicker.setColor(getArguments().getInt("currentColor"));
		}

		builder.setView(view);

		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.select, this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If the host activity does not implement the listener, the selection is dropped.
		if (which == AlertDialog.BUTTON_POSITIVE && getActivity() instanceof ColorSelectionListener) {
			((ColorSelectionListener) getActivity()).onColorSelected(colorPicker.getColor(),
					getArguments().getBundle("callbackData"));
		}
	}

	public interface ColorSelectionListener {
		/**
		 * Called on the hosting activity when the user confirms a color.
		 * 
		 * @param color the selected color
		 * @param callbackData the bundle given to newInstance, can be null
		 */
		public void onColorSelected(int color, Bundle callbackData);
	}
}
