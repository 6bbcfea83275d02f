/*
 * Provides two DialogFragment-based alerts. BaseAlertDialogFragment builds a non-cancelable
 * AlertDialog from texts its subclass supplies, adding a button only for each non-null label and
 * sending every button click to the subclass's onClick. AlertDialogFragment keeps its title and
 * message in the fragment arguments and reads them back in onCreateDialog. It shows a single
 * positive button and finishes the hosting activity when the dialog is dismissed or that button is
 * pressed.
 */
package com.evvalor.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class Dialogs {

    @Deprecated
    public static abstract class BaseAlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getTitleText()).setMessage(getMessageText()).setCancelable(false);
            // Returning null from a text getter leaves that button out. All three buttons share
            // this fragment as their listener, so onClick must tell them apart by its which
            // argument.
            if (getPositiveText() != null) 
                builder.setPositiveButton(getPositiveText(), this);
            if (getNegativeText() != null) 
                builder.setNegativeButton(getNegativeText(), this);
            if (getNeutralText() != null) 
                builder.setNeutralButton(getNeutralText(), this);
            
            return builder.create();
        }

        public abstract String getTitleText();
        public abstract String getMessageText();
        public abstract String getPositiveText();
        public abstract String getNegativeText();
        /**
         * Defaults to null, so a subclass gets no neutral button unless it overrides this.
         */
        public String getNeutralText() {
            return null;
        }
    }

    public static class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        public static AlertDialogFragment newInstance(String title, String message) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            // The values are stored in the arguments Bundle rather than in fields, so a fragment
            // recreated by the framework still finds its title and message.
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_ALERT_TITLE", title);
            bundle.putString("EXTRA_ALERT_MESSAGE", message);
            
            fragment.setArguments(bundle);
            
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("EXTRA_ALERT_TITLE");
            String message = getArguments().getString("EXTRA_ALERT_MESSAGE");

            AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(Resources2.Strings2.ok, this)
                        .create();


            // Keeps a tap outside the dialog from cancelling it.
            alert.setCanceledOnTouchOutside(false);
            return alert;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Any dismissal, not only the OK button, finishes the activity. A positive click also
            // dismisses the dialog, so it reaches finishActivity both here and in onClick.
            finishActivity();
        }

        @Override
        public void onClick(DialogInterface frg, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                finishActivity();
            }
        }

        public void finishActivity() {
            // getActivity returns null once the fragment is detached, so a late dismissal does
            // nothing.
            Activity activity = getActivity();
            if(activity != null) {
                activity.finish();
            }
        }
    }
}
