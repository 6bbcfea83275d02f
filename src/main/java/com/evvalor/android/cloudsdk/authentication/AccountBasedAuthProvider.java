package com.evvalor.android.cloudsdk.authentication;

import java.io.IOException;

public class AccountBasedAuthProvider {

    /**
     * No account on the device could be resolved for the signed-in user.
     */
    public static class AccountResolutionException extends IOException {
        public AccountResolutionException(String message) {
            super(message);
        }
    }
}
