/*
 * Parses the JSON reply to a delete-chapter request. The inherited status is read first, and the
 * success and validity flags are read only when that status is not negative.
 */
package com.torterex.wsdk.domain.camera.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera's delete chapter response.
 */
public class DeleteChapterResponse extends StatusResponseException {

    private static final String KEY_PASS = "success";
    private static final String KEY_VALID = "valid";

    private boolean mPass;
    private boolean mValid;

    private static final DeleteChapterResponse FAIL = new DeleteChapterResponse(-1, false, true);

    public static DeleteChapterResponse createFailedResponse() {
        return FAIL;
    }

    /**
     * Starts out failed: status -1 and not passed, but still valid.
     */
    public DeleteChapterResponse() {
        this(-1, false, true);
    }

    public DeleteChapterResponse(int status, boolean pass, boolean valid) {
        super(status);
        mPass = pass;
        mValid = valid;
    }

    @Override
    public DeleteChapterResponse fill(String jsonContent) {
        super.fill(jsonContent);
        // A negative status leaves both flags as they were, so a default instance keeps false and
        // true.
        if (getStatus() >= 0) {
            try {
                JSONObject objectResponse = new JSONObject(jsonContent);
                // Only the integer 1 counts as true. A missing key, 0 or any other number gives
                // false.
                mPass = objectResponse.optInt(KEY_PASS, 0) == 1;
                mValid = objectResponse.optInt(KEY_VALID, 0) == 1;
            } catch (JSONException ignore) {
            }
        }
        return this;
    }

    public boolean isSuccess() {
        return mPass;
    }

    public boolean isValid() {
        return mValid;
    }
}
