/*
 * Stands in for the sign-in SDK (Auth0, com.auth0.android): a failed sign-in.
 */
package com.auth0.android.authentication;

import com.auth0.android.Auth0Exception;

public class AuthenticationException extends Auth0Exception {
    private static final String CANCELED = "a0.authentication_canceled";

    private final String code;
    private final String description;

    public AuthenticationException(String code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
        this.code = "a0.network_error";
        this.description = message;
    }

    /**
     * Made when the user closes the sign-in page without signing in.
     */
    public static AuthenticationException canceled() {
        return new AuthenticationException(CANCELED, "The user closed the sign-in page");
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCanceled() {
        return CANCELED.equals(code);
    }
}
