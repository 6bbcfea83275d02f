/*
 * Measures memory and storage, converts between pixels and density pixels, and builds Bitmaps from
 * files, streams, drawables and raw pixel buffers. Sampled decoding reads an image's bounds first
 * and then decodes it reduced by the factor from calculateInSampleSize. The raw buffer helpers all
 * size and read buffers with the same layout: width times height times the bytes per pixel of an
 * RGB_565 or ARGB_8888 config, with rows packed and no padding. Other configs are rejected when a
 * buffer is created, so only those two formats go through these paths.
 */
package com.torterex.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.util.Pair;
import android.view.View;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GPImageUtil {

    /*
        Returns the per-application memory class of the device, in megabytes.
        @param context      the calling context
    */
    public static int getMemoryClass(Context context) {
        // The value is in megabytes, unlike the kilobyte and byte helpers below.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();

        return memClass;
    }

    /* In kBytes*/
    public static long getAllocatedMemoryKbs() {
        return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
    }

    /* In kBytes*/
    public static long getNativeAllocatedKbs() {
        return Debug.getNativeHeapAllocatedSize() / 1024;
    }

    /* In kBytes*/
    public static long getNativeSizeKbs() {
        return Debug.getNativeHeapSize() / 1024;
    }

    /* In kBytes*/
    public static long getFreeMemoryKbs() {
        // Headroom estimate: the Java heap ceiling minus Java heap in use minus native heap in
        // use, for example 262144 - 100000 - 50000 = 112144 KB.
        return getVMHeapSizeLimitKbs() - getAllocatedMemoryKbs() - getNativeAllocatedKbs();
    }

    /* In kBytes*/
    public static long getVMHeapSizeKbs() {
        return Runtime.getRuntime().totalMemory() / 1024;
    }

    /* In kBytes*/
    public static long getVMHeapSizeLimitKbs() {
        return Runtime.getRuntime().maxMemory() / 1024;
    }

    /* In Bytes*/
    public static long getFreeMemoryForBitmaps() {
        // Only the free part of the heap already reserved; the heap can still grow toward
        // maxMemory, so this can be below what could actually be allocated.
        return Runtime.getRuntime().freeMemory();
    }

    /* In Bytes*/
    public static long getAvailableSpaceOnExternalStorage() {
        return GPFileUtil.getAvailableSpace(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Converts pixels to Density Pixels
     */
    public static float dpFromPx(Context context, int px) {
        final float density = context.getResources().getDisplayMetrics().density;
        // With density 2.0, 48 px gives 24 dp.
        return px / density;
    }

    /**
     * Converts Density Pixels to Pixels
     */
    public static float pxFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }

    /**
     * Reads the descriptor twice: first with inJustDecodeBounds so only outWidth and outHeight are
     * filled and no pixels are allocated, then for real with the computed sample size.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth, reqHeight, reqWidth);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        return bitmap;
    }

    /* We need to receive the width/height so we can pass more specific information as reqHeight and reqWidth */
    public static Bitmap decodeSampleBitmapFromStream(InputStream in, int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No bounds pass runs here, so the caller's width and height alone set the sample size,
        // for example from getImageSizeFromStream run on another stream of the same image.
        options.inSampleSize = calculateInSampleSize(height, width, reqHeight, reqWidth);
        Log.d("ScreenNailFragment", "in sample size: " + options.inSampleSize);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        return bitmap;
    }

    /**
     * Decodes only the header and returns (width, height); both come back as -1 if the stream
     * cannot be decoded.
     */
    public static Pair<Integer, Integer> getImageSizeFromStream(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(in, null, options);
        return new Pair<>(options.outWidth, options.outHeight);
    }

    /**
     * Picks the power-of-reduction factor from the shorter side: when either side exceeds its
     * target, a landscape image divides height by reqHeight, otherwise width by reqWidth, rounded
     * to the nearest integer. Example: 4000x3000 with target 1000x750 takes round(3000/750) = 4; a
     * 1200x1000 image with target 1000x1000 takes round(1000/1000) = 1.
     */
    public static int calculateInSampleSize(int height, int width, int reqHeight, int reqWidth) {
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height)
                sampleSize = Math.round((float)height / reqHeight);
            else
                sampleSize = Math.round((float) width / reqWidth);

        }

        return sampleSize;
    }

    public static void tileBackgroundX(View view) {
        if(view == null)
            return;
        Drawable drawable = view.getBackground();
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTileModeX(Shader.TileMode.REPEAT);
        }
    }

    /**
     * Tiles one layer of a LayerDrawable in both directions; a non-layer drawable, an out-of-range
     * index or a non-bitmap layer is left unchanged.
     */
    public static void tileBgPatch(Drawable drawable, int position) {
        if(!(drawable instanceof LayerDrawable))
            return;

        LayerDrawable layerDrawable = (LayerDrawable)drawable;

        if(layerDrawable.getNumberOfLayers()-1 < position)
            return;

        if (layerDrawable.getDrawable(position) instanceof BitmapDrawable) {
            ((BitmapDrawable)layerDrawable.getDrawable(position)).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are drawn into a
        // 1x1 bitmap instead of failing on a zero size.
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap createRoundedCornerBitmap(Context ctx, Bitmap bmp, float corner) {
        // With no flags set, all four corners are rounded.
        return createRoundedCornerBitmap(ctx, bmp, corner, false, false, false, false);
    }

    public static Bitmap createRoundedCornerBitmap(Context ctx, Bitmap bmp, float corner,
                                                   boolean topLeft, boolean topRight,
                                                   boolean bottomRight, boolean bottomLeft) {
        if(bmp == null)
            return null;

        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the opaque alpha of this color matters: under SRC_IN the bitmap's own colors are
        // kept wherever this mask was drawn.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the output to fully transparent so that the areas outside the mask stay
        // invisible.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, corner, corner, paint);
        // A set flag fills that quadrant solidly, which squares off that corner again; so true
        // means that corner stays sharp.
        if(topLeft)
            canvas.drawRect(0, 0, bmp.getWidth()/2, bmp.getHeight()/2, paint);
        if(topRight)
            canvas.drawRect(bmp.getWidth() / 2, 0, bmp.getWidth(), bmp.getHeight() / 2, paint);
        if(bottomLeft)
            canvas.drawRect(0, bmp.getHeight()/2, bmp.getWidth()/2, bmp.getHeight(), paint);
        if(bottomRight)
            canvas.drawRect(bmp.getWidth()/2, bmp.getHeight()/2, bmp.getWidth(), bmp.getHeight(), paint);

        // SRC_IN keeps the source bitmap only where the rounded mask already has alpha, cutting
        // the image to the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return output;
    }

    public static final int BITMAP_ARGB_8888_BYTES_PER_PIXEL = 4;
    public static final int BITMAP_RGB_565_BYTES_PER_PIXEL = 2;
    public static final float BITMAP_NO_SCALING = 1;

    /**
     * The buffer is sized for raw pixels, and copyPixelsFromBuffer takes its bytes as uncompressed
     * pixels in the given config, not as an encoded image file.
     */
    public static Bitmap createBitmapFromBitmapUri(Uri bitmapUri, int width, int height, Bitmap.Config config) throws IOException {
        ByteBuffer bitmapBuffer = createBitmapBuffer(width, height, config);
        GPFileUtil.readFile(bitmapUri, bitmapBuffer);
        ((Buffer) bitmapBuffer).rewind();

        // copyPixelsFromBuffer reads from the buffer's current position and fails if too few bytes
        // remain, so the buffer has to be back at 0 after being filled.
        Bitmap argbBitmap = Bitmap.createBitmap(width, height, config);
        ((Buffer) bitmapBuffer).position(0);
        argbBitmap.copyPixelsFromBuffer(bitmapBuffer);

        return argbBitmap;
    }

    /**
     * Example: 100x50 ARGB_8888 gives 100*50*4 = 20000 bytes; any config other than RGB_565 and
     * ARGB_8888 gives 0.
     */
    public static int getBitmapBufferSize(int width, int height, Bitmap.Config config) {
        if (config == Bitmap.Config.RGB_565) {
            return width * height * BITMAP_RGB_565_BYTES_PER_PIXEL;
        }

        if (config == Bitmap.Config.ARGB_8888) {
            return width * height * BITMAP_ARGB_8888_BYTES_PER_PIXEL;
        }

        return 0; // Can't do anything else with other bitmap config
    }

    public static ByteBuffer createBitmapBuffer(int width, int height, Bitmap.Config config) throws IOException {
        int length = getBitmapBufferSize(width, height, config);
        // Unsupported configs, zero sizes and products that wrap to zero or a negative value are
        // all turned into an IOException here, before any allocation.
        if (length <= 0) {
            throw new IOException("invalid width/heigh/bitmapConfig");
        }

        return ByteBuffer.allocateDirect(length);
    }

    public static void writeBitmapBufferToCompressedFile(ByteBuffer buffer, int width, int height, Bitmap.Config config, Bitmap.CompressFormat compressFormat, File outputFile) throws FileNotFoundException {
        FileOutputStream fos = null;
        try {
            Bitmap b = createBitmapFromPixelBuffer(buffer, width, height, config);

            // Overwrites any existing file; a missing directory makes this constructor throw
            // FileNotFoundException to the caller.
            fos = new FileOutputStream(outputFile, false);
            // Quality 100 is the highest for lossy formats and has no effect for PNG.
            b.compress(compressFormat, 100, fos);
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Errors while closing are only printed, not rethrown, so the caller sees
                    // success even if the final flush failed.
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap createBitmapFromPixelBuffer(ByteBuffer buffer, int width, int height, Bitmap.Config config) {
        // create a bitmap
        return createBitmapFromPixelBuffer(buffer, width, height, config, BITMAP_NO_SCALING);
    }

    public static Bitmap createBitmapFromPixelBuffer(ByteBuffer buffer, int srcWidth, int srcHeight, Bitmap.Config config, float scale) {
        Bitmap b = Bitmap.createBitmap(srcWidth, srcHeight, config);
        ((Buffer) buffer).position(0);
        // The position is reset first, so the whole buffer is read from its start whatever earlier
        // reads left behind.
        b.copyPixelsFromBuffer(buffer);

        if (scale != BITMAP_NO_SCALING) {
            // Scale the bitmap by the given factor
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            // Without filtering, pixels are sampled by nearest neighbour; a scale of 0.5 on
            // 200x100 gives 100x50.
            Bitmap scaledB = Bitmap.createBitmap(b, 0, 0, srcWidth, srcHeight, m, false);

            b = scaledB;
        }

        return b;
    }


    /**
     * Builds a bitmap in config from the buffer, then returns a mutable copy in config2. Unlike
     * createBitmapFromPixelBuffer it does not reset the position, so reading starts wherever the
     * buffer currently is.
     */
    public static Bitmap convertBufferToBitmap(ByteBuffer buffer, int width, int height, Bitmap.Config config, Bitmap.Config config2) {
        Bitmap b = Bitmap.createBitmap(width, height, config);
        b.copyPixelsFromBuffer(buffer);
        Bitmap convertedBitmap = b.copy(config2, true);
        return convertedBitmap;
    }
}
