package com.evvalor.cloudsdk.authenticator;

import android.accounts.Account;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.transport.Request;

/**
 * Adds the signed-in user's credentials to a request before it is executed.
 */
public interface Authenticator {
    void authenticate(Request request) throws AccountResolutionException, NotAuthorizedException;

    /**
     * The signed-in user's name, as the server's user paths take it. An authenticator that signs
     * requests for no particular user has none.
     */
    default String getUsername() throws AccountResolutionException, NotAuthorizedException {
        throw new NotAuthorizedException();
    }

    /**
     * The signed-in user as an Android account; as getUsername, none by default.
     */
    default Account getAccount() throws NotAuthorizedException {
        throw new NotAuthorizedException();
    }
}
