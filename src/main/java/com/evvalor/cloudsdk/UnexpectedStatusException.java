package com.evvalor.cloudsdk;

import com.evvalor.cloudsdk.transport.Request;

import java.io.IOException;

/**
 * The server answered with a status that the request does not accept.
 */
public class UnexpectedStatusException extends IOException {
    public UnexpectedStatusException(Request request) {
        super("Unexpected status " + request.getResponseCode() + " " + request.getResponseMessage());
    }
}
