/*
 * An IOException with no message; Authenticator's default user getters throw it.
 */
package com.evvalor.cloudsdk;

import java.io.IOException;

public class NotAuthorizedException extends IOException {
    public NotAuthorizedException() {
    }
}
