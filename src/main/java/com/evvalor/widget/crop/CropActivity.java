package com.evvalor.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvalor.apps.coachseye.free.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops an image to the aspect ratio asked for and scales it to the size asked for, taking the
 * middle of the image, as the "crop" action's extras say: the image is the intent's data;
 * "aspectX"/"aspectY" give the ratio, "outputX"/"outputY" the size in pixels, EXTRA_OUTPUT where
 * to write it (PNG, or JPEG for a ".jpg" name). The preview shows the part that will be kept.
 * Saving answers RESULT_OK with the output Uri as data; leaving answers RESULT_CANCELED.
 */
public class CropActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_crop);
        setResult(RESULT_CANCELED);

        source = readImage(getIntent().getData());
        if (source == null) {
            Toast.makeText(this, R.string.crop_image_unreadable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageView preview = findViewById(R.id.cropPreview);
        preview.setImageBitmap(crop(source, aspectX(), aspectY()));

        findViewById(R.id.cropSave).setOnClickListener(view -> save());
        findViewById(R.id.cropCancel).setOnClickListener(view -> finish());
    }

    private int aspectX() {
        return Math.max(1, getIntent().getIntExtra("aspectX", 1));
    }

    private int aspectY() {
        return Math.max(1, getIntent().getIntExtra("aspectY", 1));
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap cropped = crop(source, aspectX(), aspectY());
        int width = getIntent().getIntExtra("outputX", cropped.getWidth());
        int height = getIntent().getIntExtra("outputY", cropped.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        if (output == null) {
            Toast.makeText(this, R.string.crop_image_unwritable, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = output.getLastPathSegment();
        boolean jpeg = path != null && (path.endsWith(".jpg") || path.endsWith(".jpeg"));
        try (OutputStream out = openOutput(output)) {
            if (out == null) {
                throw new IOException("No stream for " + output);
            }
            scaled.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.crop_image_unwritable, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }

    /**
     * The image read from the Uri, turned upright by the media store's orientation when it has
     * one; null when it cannot be read.
     */
    private Bitmap readImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap;
        try (InputStream in = openInput(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
        int rotation = readOrientation(uri);
        if (bitmap != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private InputStream openInput(Uri uri) throws IOException {
        return "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        return "file".equals(uri.getScheme())
                ? new FileOutputStream(uri.getPath()) : getContentResolver().openOutputStream(uri);
    }

    private int readOrientation(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return 0;
        }
        try (android.database.Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // No orientation column for this Uri.
        }
        return 0;
    }

    /**
     * The largest middle part of the bitmap with the given aspect ratio.
     */
    static Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }
}
