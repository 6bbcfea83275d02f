package com.evvalor.cloudsdk.storage.upload;

public interface TransferListener {
    void onSuccess(UploadItem item);
    /**
     * ProgressTracker reports progress as a fraction capped at 1.
     */
    void onProgress(UploadItem item, float progress);
    void onFailure(UploadItem item, Throwable throwable);
    void onPaused(UploadItem item);
}
