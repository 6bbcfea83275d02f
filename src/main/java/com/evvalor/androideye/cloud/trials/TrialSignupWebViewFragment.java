/*
 * Signs the user into the server inside a WebView and then sends them to the teams trial signup
 * page. On view creation it fetches a sign-in token on the IO scheduler, then on the main thread
 * loads home/signin with that token and a redirectUrl built by buildSignupUrl. TrialWebViewClient
 * receives this fragment for page events. The trial source read from the arguments feeds both the
 * analytics properties and the choice of SignupPage. The support action bar is hidden when the
 * host is an AppCompatActivity.
 */
package com.evvalor.androideye.cloud.trials;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.auth.CloudAuthenticator;
import com.evvalor.androideye.cloud.auth.SignInTokenFetcher;
import com.evvalor.androideye.cloud.auth.SignupPage;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;


import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class TrialSignupWebViewFragment extends Fragment
{
    /**
     * On token failure this class hides it itself.
     */
    ProgressBar progressBar;
    WebView webView;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.start_trial, container, false);

        progressBar = ViewUtils2.findChildView(view, R.id.submissionProgress);
        webView = ViewUtils2.findChildView(view, R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TrialWebViewClient(this));

        // On failure the stack trace is printed, the progress bar is hidden and the user is told
        // that sign-in failed.
        subscriptions.add(Async.fromCallable(
            new SignInTokenFetcher(new CloudAuthenticator(getActivity().getApplicationContext())),
            Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    result -> {
                        // For example, this builds B/home/signin?signintoken=T&redirectUrl=…;
                        // appendQueryParameter encodes the nested signup URL, so its own ? and &
                        // stay inside one parameter value.
                        Uri url = CoachsEyeServerInfo.getBaseUriBuilder()
                            .appendEncodedPath("home/signin")
                            .appendQueryParameter("signintoken", result.token)
                            .appendQueryParameter("redirectUrl", buildSignupUrl().toString())
                            .build();
                        webView.loadUrl(url.toString());
                    },
                    e -> {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.account_sign_in_failed, e.getMessage()),
                            Toast.LENGTH_LONG).show();
                    }));

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity)
        {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            // This only happens for AppCompatActivity hosts; other hosts keep their bar as it is.
            compatActivity.getSupportActionBar().hide();
        }

        // The first event carries the trial type and source, while the other two are tracked with
        // no properties.
        trackTrialEvent(Events.Trial.SIGNUP_SCREEN_VIEWED);
        Analytics.track(Events.Trial.SIGNUP_VIEWED);
        Analytics.track(Events.Trial.SIGNUP_STARTED);

        return view;
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // Clearing drops a pending token result so it is not delivered after the fragment is
        // destroyed.
        subscriptions.clear();
    }

    final void trackTrialEvent(Analytics.Event event)
    {
        // The properties are passed as alternating name and value arguments.
        Analytics.track(
            event,
            "Trial Type", "teams_trial",
            "Trial Source", getTrialSource());
    }

    private String getTrialSource()
    {
        // When the argument is absent, the default "" is returned, so the source is never null in
        // the analytics calls or in getSignupPage.
        return BundleUtils.getString(
            getArguments(), "com.evvalor.androideye.extra.EXTRA_START_TRIAL_SOURCE", "");
    }

    final Uri buildSignupUrl()
    {
        // For a base URI B, this gives
        // B/trials/signup?trialName=teams_trial&display=compact_hide_nav, and applyTo then adds
        // the page-specific changes to the same builder.
        Uri.Builder builder = CoachsEyeServerInfo.getBaseUriBuilder()
            .appendEncodedPath("trials/signup")
            .appendQueryParameter(
                "trialName", "teams_trial")
            .appendQueryParameter(
                "display", "compact_hide_nav");
        getSignupPage().applyTo(builder);
        return builder.build();
    }

    private SignupPage getSignupPage()
    {
        // The source must match exactly, case included, to select the workflow page; any other
        // value, including "", selects DEFAULT.
        return TextUtils.equals("GoPro workflow", getTrialSource())
            ? SignupPage.GO_PRO_WORKFLOW
            : SignupPage.DEFAULT;
    }
}
