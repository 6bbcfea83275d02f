/*
 * Streams HTTP responses into output streams or AtomicFiles, decodes bitmaps from URLs or file
 * descriptors, and reads whole streams into strings. Both download entry points lead into
 * downloadUrlToStreamWithDetails: the AtomicFile variant goes through downloadUrlToFileWithDetails
 * first. It copies the body and reports progress to a ProgressUpdateListener, whose false return
 * cancels the copy. Bitmap decoding either measures bounds first and picks a sample size with
 * calculateInSampleSize, or decodes a URL body through ProgressInputStream so the same listener
 * can watch and cancel it. Failures are logged and turned into a StreamResult or a null return
 * rather than thrown.
 */
package com.torterex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AtomicFile;
import android.util.Log;

import com.torterex.common.result.StreamResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class GPStreamUtil {

    public static final String TAG = GPStreamUtil.class.getSimpleName();
    private static final int UPDATE_THRESHOLD_MAX = 1024*500;  // every 500kb

    /**
     * Receives the bytes consumed so far and the expected total, or TOTAL_SIZE_UNKNOWN. Returning
     * false stops the transfer: the download loop reports Canceled, and ProgressInputStream
     * reports end of stream.
     */
    public interface ProgressUpdateListener {
        public static final int TOTAL_SIZE_UNKNOWN = -1;
        public boolean onProgressUpdate(long totalBytesRead, long totalSize);
    }

    /**
     * download 'url' data to output stream using AtomicFile
     */
    public static boolean downloadUrlToStream(String url, AtomicFile outFile, ProgressUpdateListener listener) {
        StreamResult result = downloadUrlToFileWithDetails(url, outFile, listener);
        return result.isSuccessful();
    }

    /**
     * Writes into the AtomicFile's new stream and commits with finishWrite only when the result
     * reports success; otherwise failWrite discards it. If startWrite itself throws, fileOut stays
     * null, neither call runs, and a Failure with -1 as the response code is returned.
     */
    public static StreamResult downloadUrlToFileWithDetails(String url, AtomicFile outFile, ProgressUpdateListener listener) {
        StreamResult result = null;

        FileOutputStream fileOut = null;
        try {
            fileOut = outFile.startWrite();
            // closeOutput is false because finishWrite and failWrite close the stream themselves,
            // so the download only flushes its buffer into it.
            result = downloadUrlToStreamWithDetails(url, fileOut, listener, false);

        } catch (IOException e) {
            result = new StreamResult(StreamResult.Result.Failure, -1, e);
        } finally {
            if (fileOut != null) {
                if (result != null && result.isSuccessful()) {
                    outFile.finishWrite(fileOut);
                } else {
                    outFile.failWrite(fileOut);
                }
            }
        }
        return result;
    }


    /** 
     * download 'url' data to output stream. Assume responsibility for closing 'output' 
     */
    public static boolean downloadUrlToStream(String url, OutputStream output, ProgressUpdateListener listener) {
        // Closes 'output' after the transfer whatever the outcome, since the finally block closes
        // when closeOutput is true.
        return downloadUrlToStream(url, output, listener, true);
    }

    public static boolean downloadUrlToStream(String url, OutputStream output, ProgressUpdateListener listener, boolean closeOutput) {
        StreamResult result = downloadUrlToStreamWithDetails(url, output, listener, closeOutput);
        return result.isSuccessful();
    }

    /**
     * Opens the connection, copies a 2xx body into 'output', and always disconnects and closes or
     * flushes in finally. It returns Success, Canceled or Failure, keeping the response code once
     * it is known and -1 before that.
     */
    public static StreamResult downloadUrlToStreamWithDetails(String url, OutputStream output, ProgressUpdateListener listener, boolean closeOutput) {
        StreamResult result = null;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        int responseCode = -1;
        long contentLength = 0;
        long startTime = System.currentTimeMillis();

        try {
            URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection)httpUrl.openConnection();
            // A connect or read stall longer than five seconds ends in the SocketTimeoutException
            // branch as a Failure.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            out = new BufferedOutputStream(output, 8192);


            responseCode = urlConnection.getResponseCode();
            // Only 2xx codes go on to copy the body. Anything else is logged and returned as
            // Failure with the code kept.
            if (responseCode > 0 && responseCode / 100 == 2) {
                String lengthHeader = urlConnection.getHeaderField("Content-Length");
                contentLength = lengthHeader != null ? Long.parseLong(lengthHeader) : ProgressUpdateListener.TOTAL_SIZE_UNKNOWN;
                // The listener is updated every 1% of the body, capped at UPDATE_THRESHOLD_MAX.
                // For a 10,000,000-byte body, inc is 100,000, so updates fire every 100,000 bytes.
                // For 200 MB, inc is 2,097,152, which is capped to 512,000.
                long inc = contentLength/100;
                long updateThreshold = inc > UPDATE_THRESHOLD_MAX ? UPDATE_THRESHOLD_MAX : inc;
                long totalNumBytesRead = 0;
                int increment = 1;
                // Copies one byte per call. The 8192-byte buffers on both sides keep this from
                // hitting the socket or 'output' for each byte.
                for(int c = in.read();  c != -1; c = in.read()) {
                    out.write(c);
                    ++totalNumBytesRead;
                    if (listener != null) {
                        // Fires when the count reaches the next multiple of updateThreshold, and
                        // increment tracks which multiple is next. When the threshold is 0 (length
                        // unknown, so -1/100 is 0, or under 100 bytes), the test is always true
                        // and the listener hears every byte.
                        if (totalNumBytesRead >= increment*updateThreshold) {
                            if (!listener.onProgressUpdate(totalNumBytesRead, contentLength)) {
                                result = new StreamResult(StreamResult.Result.Canceled, responseCode);  // don't log canceled as error (for now)
                                // Returning here still runs finally, so the connection is dropped
                                // and the output closed or flushed. The bytes already written stay
                                // in 'output'.
                                return result;
                            }
                            ++increment;
                        }
                    }
                }

                if (listener != null) {
                    // This final report after end of stream lets the listener see the full count
                    // even when it isn't a multiple of the threshold. Its return value is ignored.
                    listener.onProgressUpdate(totalNumBytesRead, contentLength);
                }
                result = new StreamResult(StreamResult.Result.Success, responseCode);

            } else  {
                Log.w(TAG, "error code " + responseCode +", "+url);
                result = new StreamResult(StreamResult.Result.Failure, responseCode);

            }
        } catch (SocketTimeoutException e) {
            Log.w(TAG, "timeout: "+url, e);
            result = new StreamResult(StreamResult.Result.Failure, responseCode, e);
        }catch (IOException e) {
            Log.w(TAG, "Error in download: "+url, e);
            result = new StreamResult(StreamResult.Result.Failure, responseCode, e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    if (closeOutput) {
                        out.close();
                    } else {
                        out.flush();
                    }
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // unable to close.
                if (result != null && result.isSuccessful()) {
                    result = new StreamResult(StreamResult.Result.Failure, responseCode, e);
                }
            }
            long endTime = System.currentTimeMillis();
            // The rate uses the Content-Length value, not the bytes actually copied.
            android.util.Log.d("GPStream", String.format("downloadUrlToStream duration %d ms %.3f kbps", (endTime-startTime), (contentLength*8.0/(((double)(endTime-startTime))/1000.0))/1000.0));
        }
        return result;
    }

    /**
     * decode image from file descriptor, downsampled to fit the requested width and height
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor descriptor, int reqWidth, int reqHeight) {
        // The first pass reads only the header to fill outWidth and outHeight without allocating
        // pixels. The second pass then decodes with the computed sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(descriptor, null, options);

        return decodeSampledBitmapFromDescriptor(descriptor, calculateInSampleSize(options, reqWidth, reqHeight));
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor descriptor, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(descriptor, null, options);
    }


    /**
     * With inJustDecodeBounds, decodeStream returns no bitmap; the caller reads the size from the
     * returned options. The stream is left partly consumed.
     */
    public static BitmapFactory.Options decodeBitmapSize(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options;
    }

    /**
     * decodeBitmap from url data
     */
    public static Bitmap decodeBitmapFromUrl(String url, ProgressUpdateListener listener) {
        return decodeBitmapFromUrl(url, listener, 1);
    }
    /**
     * Decodes straight from the HTTP body without saving it, reporting progress with
     * TOTAL_SIZE_UNKNOWN as the total. A sample size of 1 or less leaves options null, so the
     * full-size image is decoded. An IOException is logged and null returned, and finally
     * disconnects the connection.
     */
    public static Bitmap decodeBitmapFromUrl(String url, ProgressUpdateListener listener, int inSampleSize) {
        Bitmap bitmap = null;
        HttpURLConnection urlConnection = null;
        try {
            URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection)httpUrl.openConnection();
            Log.i(TAG, "downloading "+url);
            InputStream bufferedIn = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            ProgressInputStream in = new ProgressInputStream(bufferedIn, listener);
            BitmapFactory.Options options = null;
            if (inSampleSize > 1) {
                Log.d(TAG, "inSampleSize "+inSampleSize);
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (MalformedURLException e) {
            Log.d(TAG, "", e);
        } catch (IOException e) {
            Log.d(TAG, "", e);
        }finally {
            if (urlConnection != null) {urlConnection.disconnect();}
        }

        return bitmap;
    }




    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int w = options.outWidth;
        int h = options.outHeight;
        return calculateInSampleSize(w, h, reqWidth, reqHeight);
    }

    /**
     * Returns 1 when the image already fits. Example: 4000x3000 with 800x600 requested gives
     * round(3000/600) = 5. Then 12,000,000/25 = 480,000 is within 960,000, so 5 is kept.
     */
    public static int calculateInSampleSize(int w, int h, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (h > reqHeight || w > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (w > h) {
                // The starting ratio divides the shorter side by the matching requested dimension.
                inSampleSize = Math.round(h / (float)reqHeight);
            } else {
                inSampleSize = Math.round(w / (float)reqWidth);
            }

            float total = w*h;
            // TODO: magic # 2.0 for desired resampling is pretty ad-hoc.  works-ish.
            float targetAvailMemory = reqWidth*reqHeight*2; // be really conservative
            // Raises the sample size until the sampled pixel count is at most twice the requested
            // area, so the result may be smaller than requested.
            while ((total / (float)(inSampleSize*inSampleSize)) > targetAvailMemory) {
                inSampleSize++;
            }

        }

        return inSampleSize;
    }


    /**
     * Joins every line of the stream into one string and closes the stream. On an IOException it
     * logs, closes the reader and returns null.
     */
    public static String readString(InputStream inStream) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(inStream));
        String line = null;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null) {
                // readLine strips line terminators, so lines are joined with no separator between
                // them.
                sb.append(line);
            }
            inStream.close();
        } catch (IOException e) {
            Log.w(TAG, "Error reading json data from stream");
            closeQuietly(rd);
            return null;
        }
        return sb.toString();
    }

    /**
     * Ignores a null argument and swallows any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // no-op
            }
        }
    }


    /**
     * helper class to track progress for input streams
     *
     */
    public static class ProgressInputStream extends FilterInputStream {


        /**
         * Set once the listener returns false. From then on, updateProgress makes every read and
         * skip report -1.
         */
        private boolean mCancelled;
        private final ProgressUpdateListener mProgressCallback;

        /**
         * TOTAL_SIZE_UNKNOWN is used when the size is not given.
         */
        private long mTotalSize = ProgressUpdateListener.TOTAL_SIZE_UNKNOWN;
        /**
         * Running total of bytes read or skipped, passed to the listener on each positive update.
         */
        private volatile long mTotalNumBytesRead;

        /**
         * totalSize is passed unchanged to the listener as its second argument.
         */
        public ProgressInputStream(InputStream in, long totalSize, ProgressUpdateListener progressCallback) {
            super(in);
            mProgressCallback = progressCallback;
            mTotalSize = totalSize;
        }

        public ProgressInputStream(InputStream in, ProgressUpdateListener progressCallback) {
            this(in, ProgressUpdateListener.TOTAL_SIZE_UNKNOWN, progressCallback);
        }


        @Override
        public int read() throws IOException {
            int result = super.read();
            // A successful single-byte read counts as one byte. If the listener cancels at this
            // byte, the byte is dropped and -1 is returned as end of stream.
            if (result != -1 && updateProgress(1) == -1) {
                result = -1;
            }
            return result;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int result = read(buffer, 0, buffer.length);
            return result;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            // The underlying count goes through updateProgress, which returns it unchanged unless
            // the stream is or becomes cancelled, in which case -1 is returned.
            int result = (int)updateProgress(super.read(buffer, byteOffset, byteCount));
            return result;
        }

        @Override
        public long skip(long byteCount) throws IOException {
            // Skipped bytes are counted as progress just like read bytes.
            long result = updateProgress(super.skip(byteCount));
            return result;
        }


        @Override
        public boolean markSupported() {
            // Mark and reset are refused so the byte counter never has to rewind.
            return false;
        }

        @Override
        public void mark(int readLimit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void reset() {
            throw new UnsupportedOperationException();
        }



        /**
         * Adds inc to the total and notifies the listener only for positive counts. It returns
         * inc, or -1 once cancelled, so callers can pass the result straight back as their read
         * count.
         */
        private long updateProgress(long inc) {
            // short-circuit if cancelled
            if (mCancelled) {
                return -1;
            }

            mTotalNumBytesRead += inc;
            if (inc > 0) {
                if (mProgressCallback != null) {
                    if (! mProgressCallback.onProgressUpdate(mTotalNumBytesRead, mTotalSize)) {
                        mCancelled = true;
                        inc = -1;
                    }
                }
            }
            return inc;
        }

    }
}
