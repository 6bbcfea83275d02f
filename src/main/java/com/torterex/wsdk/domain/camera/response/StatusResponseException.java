/*
 * An exception that carries an integer status read from a JSON "status" key, where a negative
 * value means failure. fill parses a reply into the instance and returns either the instance or a
 * shared failed one.
 */
package com.torterex.wsdk.domain.camera.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json response with a status field.
 * A status < 0 means failure.
 */
public class StatusResponseException extends Exception {

    private static final long serialVersionUID = 4835353218066770058L;
    private static final String KEY_STATUS = "status";

    private static final StatusResponseException FAIL = new StatusResponseException(-1);
    private int mStatus;

    public static StatusResponseException createFailedResponse() {
        return FAIL;
    }

    public StatusResponseException() {
        this(-1);
    }

    public StatusResponseException(int status) {
        // The message is built only here, so a later fill that changes the status still shows the
        // constructor's value.
        super("status: " + status);
        mStatus = status;
    }

    public StatusResponseException fill(String jsonContent) {
        // Malformed JSON returns this shared status -1 instance and leaves the receiver's own
        // status unchanged. Null input instead sets the receiver's status to -1 and returns the
        // receiver.
        StatusResponseException exception = createFailedResponse();
        if (jsonContent == null) {
            mStatus = -1;
            return this;
        }

        try {
            JSONObject objectResponse = new JSONObject(jsonContent);
            // Valid JSON with no status key, such as "{}", yields -1.
            mStatus = objectResponse.optInt(KEY_STATUS, -1);
            return this;
        } catch (JSONException e) {
            return exception;
        }
    }

    public int getStatus() {
        return mStatus;
    }

}
