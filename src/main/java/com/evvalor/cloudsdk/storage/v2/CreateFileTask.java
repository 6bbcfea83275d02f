/*
 * Creates an empty remote file for a v2 upload and records the returned guid on the task's item,
 * then runs each start handler against that item. The call() and execute() methods share one path,
 * and the failure and success callbacks forward the item to the inherited notifiers.
 */
package com.evvalor.cloudsdk.storage.v2;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.AuthorizationHandler;
import com.evvalor.cloudsdk.storage.upload.BaseUploadTask;
import com.evvalor.cloudsdk.storage.upload.UploadItem;

@Deprecated
public class CreateFileTask extends BaseUploadTask {
    private String fileName;

    @Override
    public UploadItem call() throws AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        return execute();
    }

    public CreateFileTask(Authenticator auth, String fileName) {
        super(auth, new UploadItem());
        this.fileName = fileName;
    }

    public UploadItem execute() throws AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        CreateRemoteFileRequest job = new CreateRemoteFileRequest();
        // The request is made with the inherited account, and its Id value becomes the item's guid
        // before any handler runs.
        item.guid = job.createFile(account, fileName);

        // Handlers run only after the guid is set, so each one sees the item with its remote id.
        for (AuthorizationHandler handler : startHandlers) {
            handler.authorize(account, item);
        }

        return item.clone();
    }

    @Override
    public void onFailure(Throwable cause) {
        // The guid is assigned only after createFile returns, so a failure during creation reports
        // an item whose guid was never set by this task.
        notifyFailure(item.clone(), cause);
    }

    @Override
    public void onSuccess(UploadItem result) {
        notifySuccess(result);
    }

    @Override
    protected UploadItem getResult() {
        return item.clone();
    }

}
