/*
 * Hook that an upload task runs with its authenticator and item, either before the task's work or
 * when a cancellation is detected; throwing aborts the task.
 */
package com.evvalor.cloudsdk.storage.upload;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;

public interface AuthorizationHandler {
	void authorize(Authenticator authenticator, UploadItem uploadItem) throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, UnexpectedStatusException;
}
