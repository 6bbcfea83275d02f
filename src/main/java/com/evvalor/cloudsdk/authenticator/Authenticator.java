package com.evvalor.cloudsdk.authenticator;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.transport.Request;

/**
 * Adds the signed-in user's credentials to a request before it is executed.
 */
public interface Authenticator {
    void authenticate(Request request) throws AccountResolutionException, NotAuthorizedException;
}
