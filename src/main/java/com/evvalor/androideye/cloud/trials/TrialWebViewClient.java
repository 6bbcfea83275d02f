package com.evvalor.androideye.cloud.trials;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.evvalor.androideye.analytics.Events;

/**
 * Follows the trial sign-up pages in the sign-up screen: its progress bar shows while a page loads,
 * and when the service shows the page that says the trial started ("trials/started") the screen
 * checks the account's trial status (CheckTrialStatusDialog), once.
 */
public class TrialWebViewClient extends WebViewClient {
    static final String STARTED_PATH = "trials/started";

    private final TrialSignupWebViewFragment fragment;
    private boolean statusChecked;

    public TrialWebViewClient(TrialSignupWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
        if (isTrialStarted(url)) {
            checkTrialStatus();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    static boolean isTrialStarted(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        return path != null && path.endsWith(STARTED_PATH);
    }

    private void checkTrialStatus() {
        if (!statusChecked && fragment.isAdded()) {
            statusChecked = true;
            fragment.trackTrialEvent(Events.Trial.STARTED);
            FragmentManager manager = fragment.getChildFragmentManager();
            CheckTrialStatusDialog.newInstance("teams_trial").show(manager, null);
        }
    }
}
