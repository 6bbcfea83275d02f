package com.torterex.wsdk.internal;

/**
 * WSDK configuration options.
 */
public final class GpConfiguration {

    /**
     * Stored as the initial maximum LTP datagram size; setMaxLtpDatagramSize replaces it at
     * runtime.
     */
    private static final int DEFAULT_LTP_DATAGRAM_SIZE = 1328;
    private static final int LTP_PAYLOAD_SIZE = 1316;
    private static final int DEFAULT_PREVIEW_STREAM_BITRATE = 700000;

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance, so every caller reads the same settings.
     */
    private static final GpConfiguration mInstance = new GpConfiguration();

    private int mMaxLtpDatagramSize = DEFAULT_LTP_DATAGRAM_SIZE;

    private boolean mPreviewStreamMultipleVclSlicesEnabled = true;

    private boolean mIsCameraVideoStreamingDisabled = false;

    private int mPreviewStreamVideoBitrate = DEFAULT_PREVIEW_STREAM_BITRATE;

    private GpConfiguration() {

    }

    public static GpConfiguration getInstance() {
        return mInstance;
    }

    /**
     * Obtain the current maximum LTP datagram size.
     */
    public int getMaxLtpDatagramSize() {
        return mMaxLtpDatagramSize;
    }

    /**
     * Set the maximum LTP datagram size.
     */
    void setMaxLtpDatagramSize(int size) {
        mMaxLtpDatagramSize = size;
    }

    public boolean isPreviewStreamMultipleVclSlicesEnabled() {
        return mPreviewStreamMultipleVclSlicesEnabled;
    }

    void setPreviewStreamMultipleVclSlicesEnabled(boolean enableFlag) {
        mPreviewStreamMultipleVclSlicesEnabled = enableFlag;
    }

    public boolean isCameraVideoStreamingDisabled() {
        return mIsCameraVideoStreamingDisabled;
    }

    /**
     * Set disabling/enabling of camera video streaming.
     */
    void setCameraPreviewStreamingDisabled(boolean disabled) {
        mIsCameraVideoStreamingDisabled = disabled;
    }

    public int getPreviewStreamVideoBitrate() {
        return mPreviewStreamVideoBitrate;
    }

    /**
     * Set the bit rate of the preview stream video. The default is 700 kbits.
     *
     * @param bitrate the desired video bit rate of the preview stream.
     */
    void setPreviewStreamVideoBitrate(int bitrate) {
        mPreviewStreamVideoBitrate = bitrate;
    }
}
