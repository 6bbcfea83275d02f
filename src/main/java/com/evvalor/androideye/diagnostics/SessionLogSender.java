package com.evvalor.androideye.diagnostics;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Sends the app's log files, as one attached text file, through an app that the user picks. As the
 * text of the message they could outgrow what an intent can carry.
 */
public class SessionLogSender {

    public static void send(Activity activity) {
        File logs = new File(FileUtilities.getTempDirectory(), "session_logs.txt");
        try (FileWriter out = new FileWriter(logs)) {
            out.write(readLogs(FileUtilities.getLogDirectory()));
        } catch (IOException e) {
            DebugLogger.logErrorWithThrowable(SessionLogSender.class, e, "Failed writing %s", logs);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Session logs")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".exports", logs))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
