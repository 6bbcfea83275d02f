package com.evvalor.androideye.data;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What a tap on a recording in the gallery does: open it for analysis, or, while storage is being
 * managed, switch whether it is kept on the device.
 */
public class RecordingActions {
    private final AppCompatActivity activity;
    private final RecordingContainer container;

    public RecordingActions(AppCompatActivity activity, RecordingContainer container) {
        this.activity = activity;
        this.container = container;
    }

    public void open() {
        container.getMenuController(activity).analyzeRecording();
    }

    public void select() {
        if (container.getRecording() != null) {
            container.getRecording().updateOfflineState(activity);
        }
    }
}
