/*
 * Runs a take-photo-then-crop flow and returns the crop result to its caller. createIntent wraps
 * the launch in PermissionsActivity with requests for storage and camera permissions. On first
 * creation, onCreate adds a MediaStore entry for a new file in the public Pictures directory and
 * starts the photo intent. When the photo succeeds, onActivityResult forwards the caller's crop
 * options and the image to CropActivity, and the crop result becomes this activity's result. Any
 * non-OK result cancels the whole flow, and photoUri survives recreation through saved state.
 */
package com.evvalor.androideye.pickers;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BitmapUtils;
import com.evvalor.utilities.IntentUtils;
import com.evvalor.widget.crop.CropActivity;

import java.io.File;

public class CropImageLauncherActivity extends FragmentActivity {

	/**
	 * The two request codes tell the photo step from the crop step in onActivityResult.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1010;
	private static final int REQUEST_CROP_IMAGE = 1011;
	private static final String PHOTO_URI = "PHOTO_URI";
	private Uri photoUri;

	public static Intent createIntent(Context context, String fileId, Bundle croppingOptions) {
		Intent dataIntent = new Intent(context, CropImageLauncherActivity.class);
		dataIntent.putExtra("FILE_ID", fileId);
		// The crop options become extras here and are later forwarded wholesale to the crop
		// activity.
		dataIntent.putExtras(croppingOptions);

		// The returned intent targets PermissionsActivity and carries dataIntent with the storage
		// permission (with rationale text) and the camera permission.
		return PermissionsActivity.createIntent(context, dataIntent,
				new PermissionsActivity.RequestedPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						true,
						context.getString(R.string.choose_image_rationale)),
				new PermissionsActivity.RequestedPermission(Manifest.permission.CAMERA, true));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first creation starts the camera; after recreation that request is still
		// pending and photoUri is read back.
		if (savedInstanceState == null) {
			// The millisecond timestamp makes each capture file name distinct, e.g.
			// CoachsEye_Image_<millis>.jpg.
			Uri fileUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					String.format("CoachsEye_Image_%d.jpg", System.currentTimeMillis())));

			ContentValues values = new ContentValues();
			values.put(Media.TITLE, getFileName());
			values.put(Media.DATA, fileUri.getPath());
			// The content Uri returned here is the crop source when the camera returns no data.
			photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

			startActivityForResult(IntentUtils.createPhotoIntent(this, fileUri), REQUEST_TAKE_PHOTO);

		} else {
			photoUri = savedInstanceState.getParcelable(PHOTO_URI);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		if (requestCode == REQUEST_TAKE_PHOTO) {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setClass(this, CropActivity.class);
			cropIntent.putExtras(getIntent().getExtras());
			// An output Uri in the caller's options wins; otherwise the crop is written to the
			// app's files directory under the FILE_ID name.
			if (!cropIntent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCropOutputUri());
			}

			// With no data Uri, the camera wrote to fileUri, so the MediaStore entry is cropped
			// after its orientation is filled in.
			if (data == null || data.getData() == null) {
				addOrientation();
				cropIntent.setData(photoUri);

			} else {
				cropIntent.setData(data.getData());
			}

			startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);

		} else if (requestCode == REQUEST_CROP_IMAGE) {
			// The crop data is passed through unchanged; ProfileOnboardingFragment reads the path
			// of its data Uri.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	// Copies the orientation read from the captured file into its media store entry
	private void addOrientation() {
		Cursor cursor = getContentResolver().query(photoUri, new String[] { Media.DATA }, null, null, null);

		if (cursor != null) {
			// An entry with no DATA path is left unchanged.
			if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex(Media.DATA))) {
				String imagePath = cursor.getString(cursor.getColumnIndex(Media.DATA));

				ContentValues values = new ContentValues();
				// The EXIF rotation read from the captured file is stored as an int in the entry's
				// orientation column.
				values.put(Media.ORIENTATION, (int) BitmapUtils.readExifData(imagePath).getRotation());
				getContentResolver().update(photoUri, values, null, null);
			}

			cursor.close();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PHOTO_URI, photoUri);
	}

	private Uri getCropOutputUri() {
		// For example, FILE_ID "abc" gives <files dir>/CoachsEye_Image_abc.png; a missing FILE_ID
		// is formatted by %s as "null".
		return Uri.fromFile(new File(getFilesDir().getAbsolutePath(), getFileName()));
	}

	private String getFileName() {
		return String.format("CoachsEye_Image_%s.png", getIntent().getStringExtra("FILE_ID"));
	}
}
