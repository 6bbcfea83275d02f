/*
 * Shows one GoPro video row: its file name, a thumbnail and a tick for multi-select. bind shows a
 * progress bar, then either loads a cached PNG from the thumbnail directory or starts a
 * FrameExporter in GoPro mode to write one. The exporter's result arrives through onResult.
 * Because holders are recycled, videoPath also serves as the identity check that decides whether
 * an export result still belongs on screen.
 */
package com.evvalor.androideye.gopro;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.data.FrameExporter;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.UriUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.task.Callback;
import com.evvalor.utilities.task.Outcome;

import java.io.File;

public class GoProItemViewHolder extends RecyclerView.ViewHolder implements Checkable, Callback<Outcome<String>>
{
    private boolean checked;
    /**
     * Public so GoProAdapter can read the bound path for selection; every bind rewrites it.
     */
    public String videoPath;
    private TextView fileNameView;
    private ImageView thumbView;
    private ProgressBar progressBar;
    private View rootView;
    private ImageView checkBox;

    public GoProItemViewHolder(View itemView)
    {
        super(itemView);
        this.rootView = itemView;
        fileNameView = ViewUtils2.findChildView(itemView, R.id.file_name);
        thumbView = ViewUtils2.findChildView(itemView, R.id.thumb);
        progressBar = ViewUtils2.findChildView(itemView, R.id.thumb_progress);
        checkBox = ViewUtils2.findChildView(itemView, R.id.checkBox);
    }

    public void bind(String videoPath)
    {
        this.videoPath = videoPath;
        // Clearing the image first stops a recycled holder from showing the previous row's
        // thumbnail while the new one loads.
        thumbView.setImageResource(android.R.color.transparent);
        fileNameView.setText(UriUtils.fileNameWithoutExtension(videoPath));
        progressBar.setVisibility(View.VISIBLE);
        
        String thumbnailPath = getThumbnailPath(videoPath);
        File thumbFile = new File(thumbnailPath);
        // A PNG already on disk is reused instead of exporting again.
        if(thumbFile.exists())
        {
            thumbView.setImageURI(Uri.parse(thumbnailPath));
            progressBar.setVisibility(View.INVISIBLE);
        }
        else
        {
            FrameExporter exporter = new FrameExporter(videoPath, getThumbnailPath(videoPath));
            exporter.setUseGoPro(true);
            final String boundPath = videoPath;
            exporter.addListener(new Callback<Outcome<String>>()
            {
                @Override
                public void onResult(Outcome<String> result)
                {
                    // Results for a path this holder no longer shows are dropped.
                    if (boundPath.equals(GoProItemViewHolder.this.videoPath))
                    {
                        GoProItemViewHolder.this.onResult(result);
                    }
                }
            });
            exporter.execute();
        }
    }

    @Override
    public void onResult(Outcome<String> result)
    {
        // On failure the thumbnail stays transparent, but the progress bar is hidden either way.
        if (result.isSuccess())
        {
            String path = result.value;
            thumbView.setImageURI(Uri.parse(path));
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    protected Context getContext()
    {
        return rootView.getContext();
    }

    @Override
    public void setChecked(boolean checked)
    {
        this.checked = checked;
        // Ticked rows tint the checkbox image with the accent colour via SRC_IN. Unticked rows use
        // GONE, so the box takes no space.
        if(checked) {
            int colorAccent = getContext().getResources().getColor(R.color.accent);
            checkBox.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void toggle()
    {
        setChecked(!isChecked());
    }

    private String getThumbnailPath(String videoPath)
    {
        // The thumbnail is named from the video's base name plus .png inside
        // FileUtilities.getThumbnailDirectory, so any two paths that give the same base name share
        // one thumbnail file.
        String fileName = String.format("%s.png", UriUtils.fileNameWithoutExtension(videoPath));
        return new File(FileUtilities.getThumbnailDirectory(getContext()), fileName).getPath();
    }
}
