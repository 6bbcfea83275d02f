package com.evvalor.cloudsdk;

import java.io.IOException;

/**
 * The server's answer does not have the form that was expected; the message quotes the body.
 */
public class UnknownResponseException extends IOException {
    public UnknownResponseException(String message, String body) {
        super(message + ": " + body);
    }
}
