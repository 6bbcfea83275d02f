/*
 * Immutable stream settings: camera GUID, server IP, whether LTP is used, datagram and
 * download-buffer sizes, a buffering threshold in microseconds and video PIDs. Instances come only
 * from Builder or copy(). equals and hashCode cover the first six fields but not videoPids, so two
 * configurations that differ only in PIDs compare equal.
 */
package com.torterex.wsdk.streaming;

import android.text.TextUtils;
import android.util.Log;

import com.torterex.wsdk.internal.GpConfiguration;

public class StreamConfiguration {
    private static final String TAG = StreamConfiguration.class.getSimpleName();
    public final String cameraGuid;
    public final String serverIp;
    public final boolean useLtp;
    public final int maxLtpDatagramSize;
    public final int downloadBufferSize;
    public final long bufferingThresholdUs;
    /**
     * Holds the array reference passed to the builder, so changes made to that array later show
     * through here.
     */
    public final int videoPids[];

    private StreamConfiguration(Builder builder) {
        this.cameraGuid = builder.mCameraGuid;
        this.serverIp = builder.mServerIp;
        this.useLtp = builder.mUseLtp;
        this.maxLtpDatagramSize = builder.mMaxLtpDatagramSize;
        this.downloadBufferSize = builder.mDownloadBufferSize;
        this.bufferingThresholdUs = builder.mBufferingThresholdUs;
        this.videoPids = builder.mVideoPids;
    }

    /**
     * Returns false for null or for other types, and true for the same instance. Otherwise it
     * compares the six non-PID fields, logging both sides first.
     */
    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if(obj == null) {
            return false;
        }
        if(this == obj) {
            return true;
        }

        Log.d(TAG, "this: " + this.toString());
        Log.d(TAG, "other: " + obj.toString());
        if(!(obj instanceof StreamConfiguration)) {
            Log.w(TAG, "equals: other not of type StreamConfiguration");
            return false;
        }
        StreamConfiguration other = (StreamConfiguration)obj;

        // TextUtils.equals treats two nulls as equal, so a null GUID on both sides still matches.
        eq = TextUtils.equals(other.cameraGuid, cameraGuid);
        eq = eq && TextUtils.equals(other.serverIp, serverIp);
        eq = eq && other.useLtp == useLtp;
        eq = eq && other.maxLtpDatagramSize == maxLtpDatagramSize;
        eq = eq && other.downloadBufferSize == downloadBufferSize;
        eq = eq && other.bufferingThresholdUs == bufferingThresholdUs;

        return eq;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // Calls hashCode on cameraGuid and serverIp directly, so both must be non-null; the
        // builder defaults are non-null.
        hash = hash * 31 + cameraGuid.hashCode();
        hash = hash * 31 + serverIp.hashCode();
        hash = hash * 31 + (useLtp ? 1 : 0);
        hash = hash * 31 + maxLtpDatagramSize;
        hash = hash * 31 + downloadBufferSize;
        // Folds the long into an int by XORing its high and low 32 bits.
        hash = hash * 31 + (int)(bufferingThresholdUs ^ (bufferingThresholdUs >>> 32));

        return hash;
    }

    /**
     * Copies field by field; the new instance shares the same videoPids array.
     */
    public StreamConfiguration copy() {
        return new StreamConfiguration(this);
    }

    private StreamConfiguration(StreamConfiguration other) {
        this.cameraGuid = other.cameraGuid;
        this.serverIp = other.serverIp;
        this.useLtp = other.useLtp;
        this.maxLtpDatagramSize = other.maxLtpDatagramSize;
        this.downloadBufferSize = other.downloadBufferSize;
        this.bufferingThresholdUs = other.bufferingThresholdUs;
        this.videoPids = other.videoPids;
    }

    @Override
    public String toString() {
        // The header names more fields than the values that follow it.
        return "camguid/serverip/useltp/maxdgramsize/dlbufsize/vidsampbufsize/bufthresh/sliceen," +
                cameraGuid + "," + serverIp + "," + useLtp + "," + maxLtpDatagramSize + "," +
                downloadBufferSize + "," + bufferingThresholdUs;
    }

    public static class Builder {
        /**
         * Defaults: an empty GUID, a fixed server IP, LTP on, no PIDs and a zero buffering
         * threshold.
         */
        String mCameraGuid = "";
        String mServerIp = "10.5.5.9";
        boolean mUseLtp = true;
        int mMaxLtpDatagramSize;
        int mDownloadBufferSize;
        long mBufferingThresholdUs;
        int[] mVideoPids = new int[0];

        public Builder() {
            // The datagram size is read from GpConfiguration when the builder is created, and no
            // setter changes it.
            mMaxLtpDatagramSize = GpConfiguration.getInstance().getMaxLtpDatagramSize();
            // Rounds 0x20000 (131072) down to a whole number of datagrams: with size 1500,
            // 131072/1500 = 87 and 87*1500 = 130500. A size of zero makes the division throw
            // ArithmeticException.
            mDownloadBufferSize = 0x20000 / mMaxLtpDatagramSize * mMaxLtpDatagramSize;
            Log.d(TAG, "maxdgsize/dlbufsize," + mMaxLtpDatagramSize + "," + mDownloadBufferSize);
        }

        public Builder setCameraGuid(String guid) {
            mCameraGuid = guid;
            return this;
        }

        public Builder setServerIp(String serverIp) {
            mServerIp = serverIp;
            return this;
        }

        public Builder setUseLtp(boolean useLtp) {
            mUseLtp = useLtp;
            return this;
        }

        public Builder setBufferingThresholdUs(long us) {
            mBufferingThresholdUs = us;
            return this;
        }

        public Builder setVideoPids(int ...videoPids) {
            // Stores the varargs array itself rather than a copy.
            mVideoPids = videoPids;
            return this;
        }

        public StreamConfiguration build() {
            return new StreamConfiguration(this);
        }
    }
}
