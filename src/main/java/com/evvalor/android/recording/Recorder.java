package com.evvalor.android.recording;

import android.media.MediaRecorder;

import com.evvalor.utilities.DebugLogger;

import java.io.IOException;

/**
 * Records the microphone into an AAC file at the given path, e.g. the voice-over of a critique.
 */
public class Recorder
{
    private final String filePath;
    private MediaRecorder mediaRecorder;

    public Recorder(String filePath)
    {
        this.filePath = filePath;
    }

    public String getFilePath()
    {
        return filePath;
    }

    /**
     * Starts recording; a recorder that is already running goes on. When the microphone can't be
     * had nothing is recorded, which is logged.
     */
    public void start()
    {
        if (mediaRecorder != null)
        {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try
        {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            mediaRecorder = recorder;
        }
        catch (IOException | RuntimeException e)
        {
            DebugLogger.logErrorWithThrowable(this, e, "Can't record audio to %s", filePath);
            recorder.release();
        }
    }

    /**
     * Stops and closes the file; stopping a recorder that doesn't run does nothing.
     */
    public void stop()
    {
        if (mediaRecorder == null)
        {
            return;
        }
        try
        {
            mediaRecorder.stop();
        }
        catch (RuntimeException e)
        {
            // Stopping right after starting leaves no valid audio
            DebugLogger.logErrorWithThrowable(this, e, "No audio recorded to %s", filePath);
        }
        mediaRecorder.release();
        mediaRecorder = null;
    }
}
