package com.evvalor.androideye.share;

import com.evvalor.androideye.content.LocalVideosDatabaseHelper;

/**
 * Where a shared recording stands: the export of its file and the upload (sync) of the export.
 * Either is null when it has not been recorded.
 */
public class ShareState {
    public final LocalVideosDatabaseHelper.ConvertStatus convertStatus;
    /**
     * The upload state of the recording's remote copy: 0 and 2 in progress, 1 failed, 3 complete,
     * 1001 storage exceeded, 1002 subscription expired, 1003 device unregistered.
     */
    public final Integer syncStatus;

    public ShareState(LocalVideosDatabaseHelper.ConvertStatus convertStatus, Integer syncStatus) {
        this.convertStatus = convertStatus;
        this.syncStatus = syncStatus;
    }
}
