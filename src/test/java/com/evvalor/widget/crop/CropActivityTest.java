/*
 * Runs the crop screen end to end under Robolectric. A solid red 300x150 PNG is written to a
 * temporary folder, and the activity is launched with the source URI, a 1:1 aspect, a 100x100
 * output size and an output file. The save button is then clicked. The test checks the returned
 * result code and data, then decodes the written file to confirm its size and colour.
 */
package com.evvalor.widget.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.evvalor.apps.coachseye.free.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cropsTheMiddleToTheAskedSize() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File source = folder.newFile("photo.png");
        // The try-with-resources closes the stream, so the PNG is complete on disk before the
        // activity reads it.
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Made with new File rather than newFile, so nothing exists at this path until the
        // activity writes it.
        File output = new File(folder.getRoot(), "cropped.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .setData(Uri.fromFile(source))
                .putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("outputX", 100).putExtra("outputY", 100)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        activity.findViewById(R.id.cropSave).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(output), shadowOf(activity).getResultIntent().getData());
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(output)) {
            cropped = BitmapFactory.decodeStream(in);
        }
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // The source is red everywhere, so a red middle pixel shows that decoded image content
        // came through rather than an empty or transparent bitmap.
        assertEquals(Color.RED, cropped.getPixel(50, 50));
    }
}
