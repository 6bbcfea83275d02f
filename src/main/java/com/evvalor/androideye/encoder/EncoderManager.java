package com.evvalor.androideye.encoder;

import android.content.Context;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.encoder.service.local.EncoderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps, per recording, the exports that wait for its export to finish, and starts the exports.
 * The export service hands them to ExportNotifications when it succeeds and forgets them when it
 * ends either way.
 */
public class EncoderManager
{
    private static final EncoderManager instance = new EncoderManager();

    private final ListMultimap<Long, PendingExport> pendingExports = ArrayListMultimap.create();

    public static EncoderManager getInstance()
    {
        return instance;
    }

    /**
     * Queues the recording's export in the export service and keeps what to do when it is made.
     */
    public void export(Context context, RecordingContainer container, PendingExport pendingExport)
    {
        addPendingExport(pendingExport);
        EncoderService.startExport(context, container);
    }

    public synchronized void addPendingExport(PendingExport pendingExport)
    {
        pendingExports.put(pendingExport.getRecordingId(), pendingExport);
    }

    /**
     * A copy, in the order they were added.
     */
    public synchronized Collection<PendingExport> getPendingExports(long recordingId)
    {
        return new ArrayList<>(pendingExports.get(recordingId));
    }

    public synchronized List<PendingExport> clearPendingExports(long recordingId)
    {
        return pendingExports.removeAll(recordingId);
    }
}
