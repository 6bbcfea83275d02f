/*
 * Decodes a binary camera status response into mode, recording flag and remaining time by reading
 * 8-wide fields at fixed offsets through BitReader.readField.
 */
package com.evvalor.android.gopro.stream;

import java.util.concurrent.TimeUnit;

public class CameraStatus {
    public int mode;
    public boolean recording;
    public long remainingTime;

    public CameraStatus(byte[] bytes) {
        int mode = BitReader.readField(bytes, 16, 8);
        int remainingMinutes = BitReader.readField(bytes, 104, 8);
        int remainingSeconds = BitReader.readField(bytes, 112, 8);

        int capturing = BitReader.readField(bytes, 232, 8);

        this.mode = mode;
        this.recording = capturing == 1;
        // Remaining time becomes milliseconds, e.g. 3 minutes and 15 seconds gives 180000 + 15000
        // = 195000.
        this.remainingTime = TimeUnit.MINUTES.toMillis(remainingMinutes) + TimeUnit.SECONDS.toMillis(remainingSeconds);
    }
}
