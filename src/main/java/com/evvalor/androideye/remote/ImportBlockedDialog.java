/*
 * Builds the alert shown when importing a remote video is blocked. A padded TextView gets the body
 * string, with a clickable span registered under the key "more", and is placed in an AlertDialog
 * with a title and one OK button. Tapping the span starts a view intent for the link that the
 * server info resolves from the key "usatf".
 */
package com.evvalor.androideye.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.TextUtils2;
import com.evvalor.utilities.ViewUtils2;

import java.util.Collections;

/**
 * Displays text explaining why a user is blocked from importing a remote video. It also contains a
 * link that opens a page with more information.
 *
 */
public class ImportBlockedDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The body is a hand-built TextView rather than a dialog message, so that setTextWithSpans
        // can attach the ClickableSpan; the padding is given in dp.
        TextView body = new TextView(getActivity());
        body.setTextAppearance(getActivity(), android.R.style.TextAppearance);
        ViewUtils2.setPaddingDp(body, 10);
        TextUtils2.setTextWithSpans(body, R.string.remote_preview_import_blocked_body, Collections.singletonMap(
                "more", new MoreInfoLinkSpan()));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remote_preview_import_blocked_title)
                .setView(body)
                .setPositiveButton(getString(R.string.ok), null)
                .create();
        // Touching outside the dialog also closes it, as another way to leave besides OK.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private static class MoreInfoLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View v) {
            // The class is static and holds no fragment reference, so the context for starting the
            // browser comes from the clicked view.
            Context context = v.getContext();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, CoachsEyeServerInfo.getLinkUri("usatf"));
            context.startActivity(browserIntent);
        }
    }
}
