/*
 * Finalizes a v2 upload by sending an authenticated form request to the "complete/" path under the
 * base URL with the file id appended, then releasing the connection once the request has executed.
 */
package com.evvalor.cloudsdk.storage.v2;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.FormRequest;

/**
 * Helper object for finalizing an upload request.
 */
@Deprecated
public class CompleteUploadV2 {
    public void complete(Authenticator auth, String fileId) throws AccountResolutionException, NotAuthorizedException {
        String url = TSCServerInfo.getBaseUrl() + "complete/" + fileId;

        FormRequest request = new FormRequest(url);
        auth.authenticate(request);

        request.execute();
        request.disconnect();
    }
}
