/*
 * Stands in for the sign-in SDK (Auth0, com.auth0.android): what an operation without a result
 * (such as signing out) reports to.
 */
package com.auth0.android.provider;

import com.auth0.android.Auth0Exception;

public interface VoidCallback {
    void onSuccess(Void payload);

    void onFailure(Auth0Exception error);
}
