/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads file, content and http(s) URIs. */
public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final TransferListener listener;
    private final String userAgent;
    private InputStream stream;
    private HttpURLConnection connection;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.context = context;
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Only the URI of the DataSpec is used: its position and length are ignored, so this stub
        // always reads the whole resource from byte 0, unlike ExoPlayer's DefaultUriDataSource,
        // which opens at the given position and reads at most the given length.
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        long length = -1;
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            FileInputStream file = new FileInputStream(uri.getPath());
            length = file.getChannel().size();
            stream = file;
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                throw new IOException("Cannot open " + uri);
            }
        } else {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (connection.getResponseCode() / 100 != 2) {
                int code = connection.getResponseCode();
                connection.disconnect();
                connection = null;
                throw new IOException("HTTP " + code + " for " + uri);
            }
            length = connection.getContentLength();
            stream = connection.getInputStream();
        }
        if (listener != null) {
            listener.onTransferStart();
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = stream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null) {
                stream.close();
            }
        } finally {
            stream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (listener != null) {
                listener.onTransferEnd();
            }
        }
    }
}
