package com.evvalor.android.androidmedia;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.evvalor.utilities.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes what is drawn with OpenGL into an MP4 file. prepare() makes the encoder, its input
 * Surface and a GL context current on it; each frame is drawn, then handed over with pushFrame;
 * drainEncoder moves encoded output (and the audio up to the same time, if any) to the muxer.
 */
public class VideoEncoder {
    private static final long TIMEOUT_US = 10000;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final MediaFormat format;
    private final AudioTranscoder audio;
    private final File output;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;

    /** audio may be null for a silent video. */
    public VideoEncoder(Context context, MediaFormat format, AudioTranscoder audio, File output) {
        this.format = format;
        this.audio = audio;
        this.output = output;
    }

    /**
     * Creates the encoder and the muxer and makes a GL context current on the encoder's input, on
     * the calling thread.
     */
    public void prepare() throws IOException {
        encoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        encoder.start();
        muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        setUpEgl();
    }

    /** The muxer, e.g. to set the orientation hint before the first frame. */
    public MediaMuxer getMuxer() {
        return muxer;
    }

    /** Shows what was drawn on the encoder's input. */
    public void swapBuffers() {
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /** Hands the frame drawn so far to the encoder, stamped with the given time. */
    public void pushFrame(long presentationTimeNanos) {
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, presentationTimeNanos);
        swapBuffers();
    }

    /**
     * Moves all encoded output to the muxer. With endOfStream the input is closed first and this
     * returns once the encoder has given everything, including the rest of the audio.
     */
    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                startMuxer(encoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Already in the output format given to the muxer
                    info.size = 0;
                }
                if (info.size > 0 && muxerStarted) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(videoTrack, data, info);
                    if (audio != null) {
                        audio.writeSamples(muxer, audioTrack, info.presentationTimeUs);
                    }
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (audio != null && muxerStarted) {
                        audio.writeSamples(muxer, audioTrack, Long.MAX_VALUE);
                    }
                    return;
                }
            }
        }
    }

    public void release() {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException e) {
                DebugLogger.logErrorWithThrowable(this, e, "Encoder already stopped");
            }
            encoder.release();
            encoder = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
        if (audio != null) {
            audio.release();
        }
    }

    private void startMuxer(MediaFormat videoFormat) {
        if (muxerStarted) {
            throw new IllegalStateException("Output format changed twice");
        }
        videoTrack = muxer.addTrack(videoFormat);
        if (audio != null) {
            audioTrack = muxer.addTrack(audio.getFormat());
        }
        muxer.start();
        muxerStarted = true;
    }

    private void setUpEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("Unable to initialize EGL");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("No recordable EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }
}
