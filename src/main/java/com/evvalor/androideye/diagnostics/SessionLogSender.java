package com.evvalor.androideye.diagnostics;

import android.app.Activity;
import android.content.Intent;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Sends the app's log files, as the text of a message, through an app that the user picks.
 */
public class SessionLogSender {

    public static void send(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Session logs")
            .putExtra(Intent.EXTRA_TEXT, readLogs(FileUtilities.getLogDirectory()));
        activity.startActivity(Intent.createChooser(intent, "Send Logs"));
    }

    /**
     * Each log file's name and text, oldest name first; a file that cannot be read is named with
     * the reason.
     */
    static String readLogs(File directory) {
        File[] logs = directory.listFiles();
        if (logs == null || logs.length == 0) {
            return "No logs";
        }
        Arrays.sort(logs);
        StringBuilder text = new StringBuilder();
        for (File log : logs) {
            if (!log.isFile()) {
                continue;
            }
            text.append("== ").append(log.getName()).append(StreamUtils.LINE_SEPARATOR);
            InputStream in = null;
            try {
                in = new FileInputStream(log);
                text.append(StreamUtils.readString(in)).append(StreamUtils.LINE_SEPARATOR);
            } catch (IOException e) {
                DebugLogger.logErrorWithThrowable(SessionLogSender.class, e, "Failed reading %s", log);
                text.append(e.getMessage()).append(StreamUtils.LINE_SEPARATOR);
            } finally {
                Checks.closeQuietly(in);
            }
        }
        return text.toString();
    }
}
