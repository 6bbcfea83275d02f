/*
 * Shows the image given as the launching intent's data, loaded with Glide, with menu handlers to
 * share or delete it. Delete goes through a confirmation dialog that removes the file and closes
 * the viewer; share hands the image to another app, passing file URIs through the file provider.
 */
package com.evvalor.androideye.images;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.evvalor.apps.coachseye.free.R;

import java.io.File;

public class ImageViewer extends AppCompatActivity
{
  private ImageView imageView;

  public static class DeleteConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener
  {
    /**
     * The URI is kept in the fragment arguments so it survives the dialog being recreated.
     */
    public static DeleteConfirmDialog newInstance(Uri data)
    {
      DeleteConfirmDialog result = new DeleteConfirmDialog();

      Bundle arguments = new Bundle();
      arguments.putParcelable("uri", data);
      result.setArguments(arguments);

      return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // Cancel has no listener, so it only dismisses the dialog.
      builder.setNegativeButton("Cancel", null);
      builder.setPositiveButton("Delete", this);
      builder.setTitle("Delete?");
      builder.setMessage("Do you really want to delete this animation?");
      return builder.create();
    }

    @Override public void onClick(DialogInterface dialog, int which)
    {
      switch (which)
      {
        case DialogInterface.BUTTON_POSITIVE:
        {
          Uri uri = (Uri)getArguments().get("uri");
          // Deletes the file at the URI's path, then closes the viewer since its image is gone.
          File file = new File(uri.getPath());
          file.delete();
          getActivity().finish();
          break;
        }
      }
    }
  }

  public ImageViewer()
  {
  }

  public void onClickDelete(MenuItem item)
  {
    DeleteConfirmDialog.newInstance(getIntent().getData()).show(getFragmentManager(), null);
  }

  public void onClickShare(MenuItem item)
  {
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    // Shares the image this viewer was opened with, with its MIME type.
    shareIntent.putExtra(Intent.EXTRA_STREAM, shareableUri(getIntent().getData()));
    // Lets the receiving app read the content URI produced by shareableUri.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // The MIME type is taken from the launching intent, such as image/gif from the GIF maker.
    shareIntent.setType(getIntent().getType());
    startActivity(Intent.createChooser(shareIntent, "Select Target"));
  }

  /**
   * Other apps may not open file: URIs, so a file is handed on through the app's file provider.
   */
  private Uri shareableUri(Uri uri)
  {
    if (uri == null || !"file".equals(uri.getScheme()))
      return uri;
    // The provider authority is the package name followed by .exports.
    return FileProvider.getUriForFile(this, getPackageName() + ".exports", new File(uri.getPath()));
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.image_viewer);
    imageView = (ImageView) findViewById(R.id.imageView);
    Glide.with(this)
            .load(getIntent().getData())
            .into(imageView);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.image_viewer, menu);
    return true;
  }
}
