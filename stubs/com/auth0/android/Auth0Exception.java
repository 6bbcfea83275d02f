/*
 * Stands in for the sign-in SDK (Auth0, com.auth0.android): its base failure.
 */
package com.auth0.android;

public class Auth0Exception extends RuntimeException {
    public Auth0Exception(String message) {
        super(message);
    }

    public Auth0Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
