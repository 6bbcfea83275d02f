package com.evvalor.androideye.cloud.auth;

import android.net.Uri;

import java.util.Locale;

/**
 * Which sign-up page of the cloud website a link opens: each adds its name to the page's Uri.
 */
public enum SignupPage {
    DEFAULT, GO_PRO_WORKFLOW, PLANS, PRODUCT;

    public Uri.Builder applyTo(Uri.Builder builder) {
        return builder.appendQueryParameter("signupPage", name().toLowerCase(Locale.US));
    }
}
