/*
 * Turns decoded video frames into bitmaps at a fixed width and height. It sets up its output
 * surface at that size; for each frame the base class reports, it copies the pixels into one
 * reusable ARGB_8888 bitmap and hands it to the bitmap observer with the frame time, on the frame
 * worker thread.
 */
package com.torterex.media;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VideoFrameSurfaceController extends SurfaceController {

    private final int mWidth;
    private final int mHeight;
    private final ByteBuffer mPixelBuf;
    private final Bitmap mBitmap;

    private Exception mException;
    private IBitmapObserver mBitmapObserver = IBitmapObserver.EMPTY;

    public VideoFrameSurfaceController(int width, int height) {

        super("gpframesurface");

        mWidth = width;
        mHeight = height;

        // Four bytes per ARGB pixel; a 1280x720 frame needs 1280*720*4 = 3,686,400 bytes,
        // allocated once and reused for every frame.
        mPixelBuf = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
        mPixelBuf.order(ByteOrder.LITTLE_ENDIAN);

        // Created once and overwritten on each frame, so an observer that keeps the image past
        // processBitmap sees it change.
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    public void setBitmapObserver(IBitmapObserver observer) {
        mBitmapObserver = observer == null ? IBitmapObserver.EMPTY : observer;
    }

    @Override
    protected void prepareOutputSurface() throws GraphicsException {
        mDecoderOutputSurface = new OutputSurface();
        // Sets up the surface at the requested output size rather than with the base class's
        // no-argument setup.
        mDecoderOutputSurface.setup(mWidth, mHeight);
    }

    @Override
    public void processGraphicsFrameReady(long timeUs) throws GraphicsException {

        try {

            GraphicsUtil.copyPixelsToBitmap(mPixelBuf, mWidth, mHeight, mBitmap);
            mBitmapObserver.processBitmap(mBitmap, mWidth, mHeight, Bitmap.Config.ARGB_8888,
                    timeUs);

        } catch (Exception e) {
            // Wrapping every failure as GraphicsException lets the base class's frame callback
            // report it to the listener as ERROR_ID_FRAME_PROCESSING.
            throw new GraphicsException("processGraphicsFrameReady", e);
        }
    }
}
