package com.evvalor.androideye.share;

import com.evvalor.androideye.content.LocalVideosDatabaseHelper;

/**
 * Where a share stands: the export of its recording, and the upload of that export (the sync
 * status: 0 waiting, 1 failed, 2 unknown, 3 complete, 1001 storage exceeded, 1002 subscription
 * expired, 1003 device unregistered). Either is null when it is not known.
 */
public class ShareState
{
    public final LocalVideosDatabaseHelper.ConvertStatus convertStatus;
    public final Integer syncStatus;

    public ShareState(LocalVideosDatabaseHelper.ConvertStatus convertStatus, Integer syncStatus)
    {
        this.convertStatus = convertStatus;
        this.syncStatus = syncStatus;
    }
}
