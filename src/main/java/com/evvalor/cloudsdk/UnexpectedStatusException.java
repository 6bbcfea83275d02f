package com.evvalor.cloudsdk;

import com.evvalor.cloudsdk.transport.Request;

import java.io.IOException;

/**
 * The server answered with a status that the request does not accept.
 */
public class UnexpectedStatusException extends IOException {
    /**
     * The HTTP status the server answered with.
     */
    public final int status;

    public UnexpectedStatusException(Request request) {
        this(request.getResponseCode(), request.getResponseMessage());
    }

    public UnexpectedStatusException(int status, String message) {
        super("Unexpected status " + status + " " + message);
        this.status = status;
    }

    /**
     * Tests of a failure's status.
     */
    public static class StatusCheck {
        /**
         * True when the error, or one of its causes, is an UnexpectedStatusException with the
         * given status.
         */
        public static boolean hasStatus(Throwable error, int status) {
            for (Throwable e = error; e != null; e = e.getCause() == e ? null : e.getCause()) {
                if (e instanceof UnexpectedStatusException && ((UnexpectedStatusException) e).status == status) {
                    return true;
                }
            }
            return false;
        }
    }
}
