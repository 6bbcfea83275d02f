/*
 * A task whose only work is running each registered start handler in order against the account and
 * item, then returning a copy of the item. The executor delivers that copy to onSuccess, which
 * passes it to listeners.
 */
package com.evvalor.cloudsdk.storage.upload;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;

public class AuthorizedTask extends BaseUploadTask {
    public AuthorizedTask(Authenticator account, UploadItem uploadItem) {
        super(account, uploadItem);
    }

    @Override
    protected UploadItem getResult() {
        return item.clone();
    }

    @Override
    public UploadItem call() throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        return performTask();
    }

    public UploadItem performTask() throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
    	// The first handler that throws stops the loop, and its exception reaches onFailure
    	// through the future instead of a result.
    	for (AuthorizationHandler startHandler : startHandlers) {
    		startHandler.authorize(account, item);
    	}
    	return item.clone();
    }

    @Override
    public void onFailure(Throwable t) {
        notifyFailure(item.clone(), t);
    }

    @Override
    public void onSuccess(UploadItem item) {
        notifySuccess(item);
    }
}
