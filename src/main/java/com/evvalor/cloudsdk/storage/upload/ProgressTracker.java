/*
 * Counts completed operations against a total that can grow, and after each completion reports the
 * fraction done to every listener.
 */
package com.evvalor.cloudsdk.storage.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks overall progress across multiple discrete operations
 */
public class ProgressTracker {
    private List<TransferListener> listeners;
    private int totalOperations;
    private int completedOperations =0;

    public ProgressTracker(int operationCount) {
        if (operationCount < 1) {
            throw new IllegalArgumentException(String.format("There must be at least one operation to complete. Supplied: '%d'", operationCount));
        }

        totalOperations = operationCount;
        listeners = new ArrayList<TransferListener>();
    }

    public void addListener(TransferListener listener) {
        listeners.add(listener);
    }

    /**
     * Raising the total after some completions lowers the next reported fraction, so progress can
     * move backwards.
     */
    public void addOperation() {
        totalOperations++;
    }

    public void completeOperation(UploadItem item) {
       completedOperations++;
       notifyListeners(item);
    }

    private void notifyListeners(UploadItem item) {
        // Capped at 1 because completions can exceed the total; for example 5 completions of 4
        // operations reports 1.0 rather than 1.25.
        float progress = Math.min(1, (float) completedOperations / (float) totalOperations);
        for (TransferListener listener : listeners) {
            listener.onProgress(item, progress);
        }
    }

    public void completeOperations(int numOperations, UploadItem item) {
       completedOperations += numOperations;
       notifyListeners(item);
    }
}
