/*
 * Base rename dialog; subclasses supply the original name, a hint and how to save. onCreateDialog
 * builds a dialog with a text field, prefilled from saved state or else the original name. Its
 * button callback trims the text and passes a non-empty result to saveName. onResume selects all
 * the text and focuses the field, and the focus listener then forces the soft keyboard visible.
 * The typed text is saved across recreation under the TEXT key.
 */
package com.evvalor.androideye.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ViewFinder;

abstract public class RenameDialog extends DialogFragment implements View.OnFocusChangeListener
{
    /**
     * Assigned in onCreateDialog; onSaveInstanceState and onResume rely on it being set by then.
     */
    EditText editText;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("TEXT", editText.getText().toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        MaterialDialog dialog = new MaterialDialog.Builder(this.getActivity())
                .a(R.string.gallery_item_rename_title)
                .customView(R.layout.rename, false)
                .c(R.string.rename)
                .d(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void b(MaterialDialog dialog)
                    {
                        // Trimming means a name made only of spaces counts as empty and nothing is
                        // saved, while "  Drill 3 " is saved as "Drill 3".
                        String name = editText.getText().toString().trim();
                        if (!name.isEmpty())
                        {
                            saveName(name);
                        }
                    }
                })
                .b();

        editText = (EditText) ViewFinder.findView(dialog.g(), R.id.text);
        // Saved text takes priority, so edits survive rotation; the original name is used only on
        // first creation.
        editText.setText(BundleUtils.getString(savedInstanceState, "TEXT", getOriginalName()));

        if (!TextUtils.isEmpty(getHint()))
        {
            editText.setHint(getHint());
        }

        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        editText.setOnFocusChangeListener(this);
        // Selecting all the text means the first keystroke replaces the whole prefilled name.
        editText.selectAll();
        editText.requestFocus();
    }


    @Override
    public void onFocusChange(View view, boolean gotFocus)
    {
        if(gotFocus)
        {
            // The keyboard is forced open only when the field gains focus; losing focus leaves the
            // input mode unchanged.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    abstract protected String getOriginalName();
    abstract protected String getHint();
    abstract protected void saveName(String name);
}
