/*
 * Stands in for the sign-in SDK (Auth0, com.auth0.android): what a sign-in reports to.
 */
package com.auth0.android.provider;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;

/**
 * Both methods are called on a background thread.
 */
public interface AuthCallback {
    void onFailure(AuthenticationException exception);

    void onSuccess(Credentials credentials);
}
