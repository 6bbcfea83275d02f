/*
 * Shows a read-only list of local and remote details about one recording. newInstance stores the
 * container in the fragment arguments, onCreateDialog builds an empty dialog with only an OK
 * button, and onResume fills it in. To do so, buildDetailsText runs on an RxJava io thread, reads
 * the container back from the arguments, gathers ids, URIs and media dimensions into an ordered
 * map and joins them as "key: value" lines, which are then set as the dialog content on the main
 * thread.
 */
package com.evvalor.androideye.data;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.MediaUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 	Displays details about a recording.
 */
public class RecordingDetailsDialog extends DialogFragment {
    /**
     * The container goes into the arguments bundle rather than a field, so buildDetailsText reads
     * it from there, including after the fragment is recreated.
     */
    public static RecordingDetailsDialog newInstance(RecordingContainer container) {
        final RecordingDetailsDialog dialog = new RecordingDetailsDialog();
        final Bundle arguments = new Bundle();
        RecordingIntents.putRecordingContainer(arguments, container);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with no content; the text arrives asynchronously from onResume.
        return new MaterialDialog.Builder(getActivity()).positiveText(android.R.string.ok).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        final MaterialDialog dialog = (MaterialDialog) getDialog();
        // Media probing can be slow, so the text is built off the main thread and only setContent
        // runs on it. The work starts again on every resume, and any error goes to showError,
        // which logs it and shows its message in the dialog.
        rx.Observable.fromCallable(this::buildDetailsText)
              .subscribeOn(rx.schedulers.Schedulers.io())
              .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(dialog::setContent, throwable -> showError(dialog, throwable));
    }

    private void showError(final MaterialDialog dialog, final Throwable throwable) {
        DebugLogger.logErrorWithThrowable(this, throwable, "Error getting details ", new Object[0]);
        dialog.setContent("Error getting details: " + throwable.getMessage());
    }
    /**
     * Writes three entries named by suffixing key; for example, key "previewUri" gives
     * "previewUriWidth", "previewUriHeight" and "previewUriDuration". With no info the same three
     * keys get null values, printed as "null", and false is returned.
     */
    private boolean putDimensions(Map<String,String> items, MediaUtils.MediaInfo info, String key) {
        if(info != null) {
            items.put(key + "Width", "" + info.width);
           items.put(key + "Height", "" + info.height);
            items.put(key + "Duration", "" + info.duration);
            return true;
        } else {
            items.put(key + "Width", null);
            items.put(key + "Height", null);
            items.put(key + "Duration", null);
            return false;
        }

    }
    /**
     * Probes the whole URI string with MediaUtils.getMediaInfo through OptionalChain before
     * writing the dimensions.
     */
    private boolean putMediaInfo(Map<String,String> items, String uri, String key) {
        return putDimensions(items, OptionalChain.of(uri)
                .map(MediaUtils::getMediaInfo)
                .getValue(), key);
    }
    /**
     * Same as putMediaInfo, but hands a file path to MediaUtils.getMediaInfoFromAudio.
     */
    private boolean putLocalMediaInfo(Map<String,String> items, String uri, String key) {
        return putDimensions(items, OptionalChain.of(uri)
                .map(MediaUtils::getMediaInfoFromAudio)
                .getValue(), key);
    }

    public String buildDetailsText() {
        // LinkedHashMap keeps insertion order, so the lines appear in the order they are put here.
        Map<String,String> details = new LinkedHashMap<>();
        RecordingContainer container = RecordingIntents.getRecordingContainer(getArguments());
        if(container != null) {
            if(container.getRecording() != null) {
                details.put("localId", "" + container.getRecording().getId());
                details.put("previewUri", container.getRecording().getUri().toString());
                // A scheme containing "file" means the recording is on disk, so its path is
                // probed; any other URI is probed as a whole string.
                if (container.getRecording().getUri().getScheme().contains("file")) {
                    putLocalMediaInfo(details, container.getRecording().getUri().getPath(), "previewUri");
                } else {
                    putMediaInfo(details, container.getRecording().getUri().toString(), "previewUri");
                }
            } else {
                // A missing part is still recorded as a key with a null value, shown as "local:
                // null", so the reader sees what is absent.
                details.put("local", null);
            }
            if(container.getRemoteRecording() != null) {

                // The remote URIs come from the local recording's metadata, so without a local
                // recording they are null even when a remote recording exists.
                final String remoteVideoUri = container.getRecording() != null ? container.getRecording().getMetadata("remoteVideoUri", null) : null;
                final String remoteEncodedUri = container.getRecording() != null ? container.getRecording().getMetadata("remoteEncodedContentUri", null) : null;
                details.put("remoteId", String.valueOf(container.getRemoteRecording().getId()) );
                details.put("remoteTinyUrl", container.getRemoteRecording().getTinyUrl() );
                details.put("remoteVideoUri", remoteVideoUri );
                // Dimensions are added only for remote URIs that are present; a null URI adds just
                // its own entry.
                if(remoteVideoUri != null) {
                    putMediaInfo(details, remoteVideoUri, "remoteVideoUri");
                }
                details.put("remoteEncodedContentUri", remoteEncodedUri );
                if(remoteEncodedUri != null) {
                    putMediaInfo(details, remoteEncodedUri, "remoteEncodedContentUri");
                }
                details.put("remoteThumbUri", container.getRecording() != null ? container.getRecording().getMetadata("remoteThumbUri", null) : null );
            } else {
                details.put("remote", null );
            }
        } else {
            details.put("container", null );
        }
        // Each entry becomes a "key: value" line and the lines are joined with newlines; the raw
        // casts let Guava work on the untyped Map.Entry.
        return FluentIterable.from((Iterable) details.entrySet())
                .transform((Function<Map.Entry, String>) RecordingDetailsDialog::formatEntry)
                .join(Joiner.on("\n"));
    }
    /**
     * String.format prints a null value as "null".
     */
    private static String formatEntry(final Map.Entry entry) {
        return String.format("%s: %s", entry.getKey(), entry.getValue());
    }


}
