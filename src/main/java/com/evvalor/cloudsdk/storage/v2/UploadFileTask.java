/*
 * Uploads a local file through the v2 endpoints in a fixed order. It creates the remote file,
 * appends every local chunk with one request each, asks the server which chunks it holds, and then
 * marks the upload complete. The progress tracker is sized to match these steps, and checkStatus
 * is called between them. Start handlers run last, on the finished item.
 */
package com.evvalor.cloudsdk.storage.v2;

import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.AuthorizationHandler;
import com.evvalor.cloudsdk.storage.upload.BaseUploadTask;
import com.evvalor.cloudsdk.storage.upload.Chunk;
import com.evvalor.cloudsdk.storage.upload.ChunkedFileReader;
import com.evvalor.cloudsdk.storage.upload.ProgressTracker;
import com.evvalor.cloudsdk.storage.upload.TransferListener;
import com.evvalor.cloudsdk.storage.upload.UploadItem;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Callable task for uploading a file to the remote server backend.
 */
@Deprecated
public class UploadFileTask extends BaseUploadTask {
    private ChunkedFileReader source;

    protected ProgressTracker progress;

    public UploadFileTask(int localKey, Authenticator auth, ChunkedFileReader source) {
        super(auth, new UploadItem());
        
        this.source = source;
        item._id = localKey;
        item.localPath = source.getFilePath();
        item.displayName = source.getFileName();

        int numChunks = this.source.getChunks().size();
        // The tracker counts one operation for the create request, one per chunk append, one for
        // the chunk query and one for completion, so 5 chunks give 8 operations.
        progress = new ProgressTracker(numChunks + 3);
    }

    @Override
    public void addListener(TransferListener listener) {
        super.addListener(listener);
        // The listener is registered both with the base task and with the tracker, so it receives
        // task notifications as well as per-step progress.
        progress.addListener(listener);
    }

    public void setDisplayName(String fileName) {
        item.displayName = fileName;
    }

    public UploadItem upload() throws MissingChunksOnServerException, IOException {
        item.localPath = source.getFilePath();

        CreateRemoteFileRequest createFileJob = new CreateRemoteFileRequest();
        String fileId = createFileJob.createFile(account, source.getFileName());
        item.guid = fileId;
        progress.completeOperation(item);
        checkStatus();
        notifyPaused(item);

        List<Chunk> localChunks = source.getChunks();
        if (!localChunks.isEmpty()) {
            // One buffer, as large as the biggest chunk by the Chunk.SIZE comparator, is reused
            // for every append. The isEmpty guard matters because Collections.max throws on an
            // empty list.
            byte[] workingBuffer = new byte[Collections.max(localChunks, Chunk.SIZE).sizeInBytes];

            AppendChunkRequest appendJob = new AppendChunkRequest(workingBuffer);
            for (Chunk chunk : localChunks) {
                appendJob.appendChunk(account, fileId, source, chunk);
                progress.completeOperation(item);

                checkStatus();
            }
        }

        GetChunksRequest getChunksJob = new GetChunksRequest();
        GetChunksRequest.ChunksResponse response = getChunksJob.getChunks(account, fileId);
        progress.completeOperation(item);

        checkStatus();

        // The upload fails only when the server says it is incomplete and reports fewer chunks
        // than exist locally. With 5 local chunks and 4 on the server it throws, but if the server
        // flags the upload complete it goes on to the complete call.
        if (!response.uploadComplete && response.chunks.size() < localChunks.size()) {
            throw new MissingChunksOnServerException();
        }

        CompleteUploadV2 completeJob = new CompleteUploadV2();
        completeJob.complete(account, fileId);

        progress.completeOperation(item);
        checkStatus();

        // Handlers are not counted in the tracker, so they add no progress steps.
        for (AuthorizationHandler handler : startHandlers) {
            handler.authorize(account, item);
        }

        return item.clone();
    }

    @Override
    public UploadItem call() throws MissingChunksOnServerException, IOException {
        return upload();
    }

    @Override
    protected UploadItem getResult() {
        return item.clone();
    }
}
