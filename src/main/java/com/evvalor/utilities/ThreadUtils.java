/*
 * Tells whether the caller runs on the main thread, and queues work to run there later.
 */
package com.evvalor.utilities;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
