/*
 * Keeps the sum of the last five values passed to add, holding them in a circular array so that
 * once five are stored each new value overwrites the oldest and subtracts it from the sum; reset
 * empties the window.
 */
package com.evvalor.android.drawlib.zoom;

public class RollingSumWindow {
    private float[] samples = new float[5];
    private int count = 0;
    private float sum = 0.0f;
    private int index = 0;

    public void reset() {
        count = 0;
        sum = 0;
        index = 0;
        for (int i = 0; i < 5; i++) {
            samples[i] = 0;
        }
    }

    public void add(float value) {
        sum += value;
        if (count < 5) {
            count++;
        } else {
            sum -= samples[index];
        }
        samples[index] = value;
        index = (index + 1) % 5;
    }

    public float getSum() {
        return sum;
    }
}
