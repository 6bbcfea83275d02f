/*
 * Resumes or finishes a v6 upload for an item that already has a guid. It reads the remote file
 * info, works out which local chunks the server lacks, and PUTs them in batches of 8. It then asks
 * the server to complete the upload against the full local list, starts encoding, and runs the
 * start handlers. A shared ProgressTracker counts one step for the info request, one per local
 * chunk, one for completion and one per start handler, and that total has to match the
 * completeOperation calls in upload().
 */
package com.evvalor.cloudsdk.storage.v6;

import com.google.common.collect.Lists;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TaskFailedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.AuthorizationHandler;
import com.evvalor.cloudsdk.storage.upload.BaseUploadTask;
import com.evvalor.cloudsdk.storage.upload.Chunk;
import com.evvalor.cloudsdk.storage.upload.ChunkedFileReader;
import com.evvalor.cloudsdk.storage.upload.ProgressTracker;
import com.evvalor.cloudsdk.storage.upload.TransferListener;
import com.evvalor.cloudsdk.storage.upload.UploadItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ChunkedUploadTask extends BaseUploadTask {
    private final ChunkedFileReader source;
    private final ProgressTracker progress;

    public ChunkedUploadTask(Authenticator auth, UploadItem item, ChunkedFileReader source) {
        super(auth, item);

        this.source = source;

        int numChunks = this.source.getChunks().size();
        // The base count is chunks plus 2, and addStartHandler adds one per handler.
        this.progress = new ProgressTracker(numChunks + 2);
    }

    @Override
    public void addListener(TransferListener listener) {
        super.addListener(listener);
        progress.addListener(listener);
    }

    @Override
    public void addStartHandler(AuthorizationHandler handler) {
        super.addStartHandler(handler);
        // This matches the single completeOperation call made for each handler at the end of
        // upload().
        progress.addOperation();
    }

    @Override
    protected UploadItem getResult() {
        return item.clone();
    }

    @Override
    public UploadItem call() throws IOException {
        return upload();
    }

    public UploadItem upload() throws IOException {
        UploadItem state = item.clone();

        notifyPaused(state);

        GetFileInfoRequest fileInfoJob = new GetFileInfoRequest();
        GetFileInfoRequest.FileInfo remoteState = fileInfoJob.getFileInfo(account, item.guid);
        checkStatus();
        progress.completeOperation(state);

        List<Chunk> localChunks = source.getChunks();

        List<Chunk> chunksToWrite = difference(localChunks, remoteState.uploadedChunks);
        // Chunks already on the server count as done. With 10 local chunks and 4 remote, 4 steps
        // are done here and 6 remain.
        progress.completeOperations(localChunks.size() - chunksToWrite.size(), state);

        // Chunks are sent only if some are missing and the server does not already report the file
        // complete.
        if (!chunksToWrite.isEmpty() && !remoteState.isComplete) {
            // Each batch becomes its own PUT, so 20 missing chunks give batches of 8, 8 and 4, all
            // sharing one buffer sized to the largest missing chunk.
            List<List<Chunk>> batches = Lists.partition(chunksToWrite, 8);
            byte[] workingBuffer = new byte[Collections.max(chunksToWrite, Chunk.SIZE).sizeInBytes];
            ChunkProgressListener listener = new ChunkProgressListener(state);

            // The reader is closed after the last batch has been sent, or when a batch fails.
            try {
                for (List<Chunk> batch : batches) {
                    ChunkUploadRequest chunkJob = new ChunkUploadRequest(workingBuffer);
                    chunkJob.setListener(listener);
                    chunkJob.uploadChunks(account, item.guid, source, batch);
                }
            } finally {
                source.close();
            }

            CompleteUploadRequest completeJob = new CompleteUploadRequest();
            /* The request returns a list containing all missing chunks. Any missing chunk fails the upload. */
            List<Chunk> missingChunks = completeJob.complete(account, item.guid, localChunks);
            if (!missingChunks.isEmpty()) {
                throw new IOException(String.format("Couldn't complete upload %s. %d chunks are missing",
                        item.guid, missingChunks.size()));
            }
            checkStatus();
            progress.completeOperation(state);
        }
        else
        {
            source.close();
            // This branch makes up for the steps the other branch would have counted. When the
            // remote file is complete with 6 unsent chunks it counts 7, and when nothing is
            // missing it counts 1 for the skipped completion.
            progress.completeOperations(chunksToWrite.size() + 1, state);
        }

        StartEncodingRequest encodingJob = new StartEncodingRequest();
        // Encoding is requested in both branches, before any start handler runs.
        encodingJob.startEncoding(account, item.guid);

        for (AuthorizationHandler handler : startHandlers) {
            handler.authorize(account, state);
            checkStatus();
            progress.completeOperation(state);
        }

        return state;
    }

    /**
     * Returns the set difference between the chunks that exist on the local file system and the chunks that exist on
     * the remote server for the file in question.
     * 
     * @return the chunks to upload
     */
    public static <T> List<T> difference(List<T> localChunks, Collection<T> remoteChunks) {
        List<T> frontier = new ArrayList<T>(localChunks);
        // removeAll relies on the element type's equals, drops every local entry equal to a remote
        // one and keeps local order.
        frontier.removeAll(remoteChunks);

        return frontier;
    }

    /**
     * Each added chunk triggers checkStatus and one progress step. An exception thrown here stops
     * the batch loop, and the finally block in upload() still closes the source.
     */
    private class ChunkProgressListener implements ChunkUploadRequest.ChunkUploadListener {
        private final UploadItem state;

        private ChunkProgressListener(UploadItem state) {
            this.state = state;
        }

        @Override
        public void onChunkUploaded(Chunk chunk) throws AccountResolutionException, NotAuthorizedException, TaskFailedException, UnexpectedStatusException {
            checkStatus();
            progress.completeOperation(state);
        }
    }
}
