/*
 * Subclasses supply the hint, the current value and what to do with a new one, and the dialog
 * builds a single-line text field with OK and Cancel buttons around them.
 */
package com.evvalor.androideye.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.evvalor.utilities.StringUtils;

/**
 * A dialog that edits one text attribute (a name): it shows the current value, and OK hands a
 * changed, non-blank value to onValueChanged.
 */
public abstract class AttributeFragment extends DialogFragment {

    protected abstract String getHint();

    protected abstract String getCurrentValue();

    protected abstract void onValueChanged(String value);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        // An id lets the framework save and restore the typed text when the dialog is recreated,
        // which is why the current value is filled in only when there is no saved state.
        input.setId(android.R.id.edit);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        input.setHint(getHint());
        if (savedInstanceState == null) {
            input.setText(getCurrentValue());
        }
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // For example "  Bob " becomes "Bob"; if the current value is already "Bob",
                    // or the input is only spaces, nothing is reported. getCurrentValue is read
                    // again at the time of the click.
                    String value = input.getText().toString().trim();
                    if (!StringUtils.isBlank(value) && !value.equals(getCurrentValue())) {
                        onValueChanged(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
