/*
 * Base rename dialog. It builds a MaterialDialog around a single text field, prefilled from saved
 * state or from the subclass's initial text. On the positive button it passes the trimmed text to
 * the subclass's rename only when the text is non-empty. The field's text is saved with the
 * instance state so edits survive recreation. On resume the field is focused with its text
 * selected, and gaining focus forces the soft keyboard visible.
 */
package com.evvalor.androideye.rename;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ViewUtils2;

public abstract class RenameDialog extends DialogFragment implements View.OnFocusChangeListener
{
   private static final String TEXT = "TEXT";

   private EditText nameField;

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Relies on onCreateDialog having assigned nameField before state is saved.
      outState.putString(TEXT, nameField.getText().toString());
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
         .title(R.string.gallery_item_rename_title)
         .customView(R.layout.rename, false)
         .positiveText(R.string.rename)
         .negativeText(R.string.cancel)
         .callback(new MaterialDialog.ButtonCallback()
         {
            @Override
            public void onPositive(MaterialDialog dialog)
            {
               // The emptiness check runs after trimming, so input of only spaces does not call
               // rename.
               if (!nameField.getText().toString().trim().isEmpty())
               {
                  rename(nameField.getText().toString().trim());
               }
            }
         })
         .build();
      nameField = (EditText) ViewUtils2.findChildView(dialog.getCustomView(), R.id.text);
      // Text saved from an earlier instance takes precedence over getInitialText, so the user's
      // unfinished edit is restored.
      nameField.setText(BundleUtils
         .getString(savedInstanceState, TEXT, getInitialText()));
      if (!TextUtils.isEmpty(getHint()))
      {
         nameField.setHint(getHint());
      }

      return dialog;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      nameField.setOnFocusChangeListener(this);
      // Selecting all text lets the first keystroke replace the old title.
      nameField.selectAll();
      nameField.requestFocus();
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus)
   {
      if (hasFocus)
      {
         // Applied on every focus gain, so the keyboard stays shown while the field is being
         // edited.
         getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }
   }

   protected abstract String getInitialText();

   protected abstract String getHint();

   protected abstract void rename(String newName);
}
