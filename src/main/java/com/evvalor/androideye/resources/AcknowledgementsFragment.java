/*
 * Shows the text of one license, read from a gzip-compressed raw resource whose id comes from the
 * "licenseFile" argument. The view is inflated in onCreateView. Each onResume then decodes the
 * file on an IO thread and sets the text on the main thread; any failure shows a fixed message
 * instead. While the fragment is started, the action bar shows the acknowledgements title and the
 * "title" argument as its subtitle. onStop hands the bar back through the helper's restore().
 */
package com.evvalor.androideye.resources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evvalor.androideye.ActionBarHelper;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

/**
 * Displays the text of a single third-party license
 */
public class AcknowledgementsFragment extends Fragment {
    
    /**
     * Created in onStart and used in onStop; it is null until onStart has run, which is why onStop
     * checks for null.
     */
    private ActionBarHelper actionBarController;
    private TextView licenseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parent = inflater.inflate(R.layout.acknowledgements, container, false);
        // Must be set before onResume, because both subscription callbacks write to this view.
        licenseView = (TextView) parent.findViewById(R.id.textView);

        return parent;
    }

    /**
     * If this blocking method is invoked on the UI
     * thread, then this may cause frame drops and laggy behavior. Invoke it
     * on a background thread.
     * @return the full contents of the license
     */
    private String readLicenseText() throws IOException {
        // Falls back to -1 when the argument is absent, so the lookup that follows fails and the
        // error path runs.
        final int licenseId = getArguments().getInt("licenseFile", -1);
        final InputStream licenseStream = getResources().openRawResource(licenseId);
        try {
            return StreamUtils.readGzipString(licenseStream);
        } finally {
            // Runs in finally, so the stream is closed whether decoding returns or throws.
            Checks.closeQuietly(licenseStream);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The blocking read runs on the IO scheduler and the result is delivered on the main
        // thread, because setText must run on the UI thread. Every resume reads and decodes the
        // file again.
        Async.fromCallable(this::readLicenseText, Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(licenseView::setText, this::showLoadError);
    }

    private void showLoadError(Throwable issue) {
        // Every failure, such as a missing resource or a decoding error, ends here with the same
        // message; the throwable itself is not shown.
        licenseView.setText("Sorry! We couldn't display this license.");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper is built from the action bar before the title and subtitle are changed;
        // restore() is called on it in onStop.
        actionBarController = new ActionBarHelper(((AppCompatActivity)getActivity()).getSupportActionBar());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.gallery_tab_acknowledgements));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(getArguments().getString("title"));
    }

    @Override
    public void onStop() {
        super.onStop();

        if (actionBarController != null) {
            actionBarController.restore();
        }
    }
}
