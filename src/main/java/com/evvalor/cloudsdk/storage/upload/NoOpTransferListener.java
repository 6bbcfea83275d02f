/*
 * TransferListener that ignores every event, for callers that need a listener but no reaction, or
 * as a base that overrides only some callbacks.
 */
package com.evvalor.cloudsdk.storage.upload;

public class NoOpTransferListener implements TransferListener {
    @Override
    public void onSuccess(UploadItem item) {}

    @Override
    public void onProgress(UploadItem item, float progress) {}

    @Override
    public void onFailure(UploadItem item, Throwable throwable) {}

    @Override
    public void onPaused(UploadItem item) {}
}
