/*
 * Lets the user mark an in and an out time on a video scrubber and turns that span into an
 * animated GIF. The in/out setters keep the two markers ordered and drive the help text and the Go
 * menu item; Go builds a GifExporter, which seeks the scrubber to evenly spaced positions. Each
 * texture update is captured into a bitmap and pushed through frameSubject to a single background
 * thread that draws, watermarks and encodes it, then seeks to the next position. Progress and the
 * final result are handled back on the main thread, and a finished file is added to the media
 * store and opened in a viewer.
 */
package com.evvalor.androideye.images;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvalor.android.fragments.VideoScrubberFragment;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.data.MediaStoreHelper;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BitmapUtils;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DateFormatter;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.GifEncoder;
import com.evvalor.utilities.ScreenFlagController;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.widget.AspectRatioSizer;
import com.evvalor.widget.ScrubWheel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class GIFMakerActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener, ScrubWheel.OnScrubListener
{
  /**
   * Chooses the corner cap watermark; when false, a full-width band watermark picked by video
   * width is used instead.
   */
  private static boolean useCapWatermark = true;
  /**
   * When set, each GIF frame gets its index drawn in large red text at its centre; it keeps its
   * default of false here.
   */
  private static boolean showFrameNumber;
  /**
   * Upper bound on frames per GIF, whatever the length of the marked span.
   */
  private static final int MAX_GIF_FRAMES = 50;
  /**
   * Sampling rate that turns the marked span into a frame count: a 2000 ms span asks for 60
   * frames, which the cap then cuts to 50.
   */
  private static final float GIF_FRAMES_PER_SECOND = 30;

  private final Handler handler = new Handler();

  /**
   * Carries captured frames from the texture callbacks to the exporter; it has observers only
   * while an export runs, and that is what hides the Go item.
   */
  private PublishSubject<Bitmap> frameSubject;
  private ProgressBar exportProgressBar;
  private TextView progressText;
  private TextView positionText;

  private Uri gifUri;
  /**
   * Marker times in milliseconds as reported by the scrubber, or null while unset; when both are
   * set, inPoint is below outPoint.
   */
  private Integer inPoint;
  private Integer outPoint;

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
  {
    // Ends a running export with an error, so the pipeline reaches onExportError and the UI is
    // restored with no file opened.
    if (frameSubject != null && frameSubject.hasObservers()) frameSubject.onError(new IOException("Surface Destroyed"));
    return false;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface)
  {
    // Each redraw after a seek becomes one captured frame; with no export running, updates are
    // ignored.
    if (frameSubject != null && frameSubject.hasObservers()) frameSubject.onNext(renderFrame());
  }

  private Bitmap renderFrame()
  {
    // The returned bitmap is recycled by drawFrame once drawn, so it must not be kept elsewhere.
    return BitmapUtils.getTextureBitmap(getScrubber().getTextureView());
  }

  private int videoWidth()
  {
    return getScrubber().getVideoWidth();
  }

  private int videoHeight()
  {
    return getScrubber().getVideoHeight();
  }

  /**
   * Returns the scrubber's current position, which the rest of the class treats as milliseconds.
   */
  private int currentFrame()
  {
    final VideoScrubberFragment scrubber = getScrubber();
    return scrubber.getCurrentPosition();
  }

  /**
   * Owns one export: its output bitmap, watermark, output file, encoder and the frame counter that
   * moves through the span. Constructing it also switches the UI to export mode; startExport is
   * then called once.
   */
  private class GifExporter
  {
    private final int startFrame;
    private final int endFrame;
    private final int frameCount;
    private final int frameStep;
    /**
     * Index of the frame being encoded; read and advanced on the executor thread after
     * startExport.
     */
    private int frameIndex = 0;
    /**
     * Reusable output frame at GIF size; every captured frame is drawn into it before encoding.
     */
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private Bitmap watermarkBitmap;
    private File outputFile;
    private FileOutputStream outputStream;
    private GifEncoder encoder;
    private TextPaint textPaint;
    private ScreenFlagController wakeLock;

    public GifExporter(int startFrame, int endFrame, int frameCount)
    {
      this.startFrame = startFrame;
      this.endFrame = endFrame;
      this.frameCount = frameCount;
      // Spreads frameCount samples so the first lands on startFrame and the last near endFrame: a
      // 1000 to 3000 span with 50 frames gives 2000 / 49 = 40. The max keeps the single-frame case
      // from dividing by zero.
      this.frameStep = (endFrame - startFrame) / Math.max(1, frameCount - 1);

      AspectRatioSizer videoScale = new AspectRatioSizer((double)videoWidth() / (double)videoHeight());
      // Bounds are 640x480 for landscape or square video and 480x640 for portrait, or the video's
      // own size when smaller: a 1920x1080 video is measured against 640x480, a 320x240 one
      // against 320x240.
      int maxWidth = videoWidth() >= videoHeight() ? 640 : 480;
      int maxHeight = videoWidth() >= videoHeight() ? 480 : 640;
      videoScale.measure(
          View.MeasureSpec.makeMeasureSpec(Math.min(videoWidth(), maxWidth), View.MeasureSpec.AT_MOST),
          View.MeasureSpec.makeMeasureSpec(Math.min(videoHeight(), maxHeight), View.MeasureSpec.AT_MOST));

      this.frameBitmap = Bitmap.createBitmap(videoScale.getMeasuredWidth(), videoScale.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
      this.frameCanvas = new Canvas(this.frameBitmap);
      // The watermark is chosen by the source video width, not the output width.
      this.watermarkBitmap = loadWatermark(videoWidth());
      this.outputFile = ImageFiles.createAnimationFile(GIFMakerActivity.this);
      // If the output file can't be opened, encoder stays null and startExport ends the export as
      // failed at once.
      try
      {
        this.outputStream = new FileOutputStream(outputFile);
        this.encoder = new GifEncoder();
        // The frame delay is twice the step between samples, so a step of 40 gives 80.
        encoder.setDelay(this.frameStep * 2);
        encoder.setRepeat(0);
        encoder.start(outputStream);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      // Keeps the screen awake and the orientation locked during capture; onExportEnded calls
      // reapplyFlags when the export finishes.
      wakeLock = new ScreenFlagController(GIFMakerActivity.this, ScreenFlagController.FLAG_KEEP_SCREEN_AWAKE | ScreenFlagController.FLAG_LOCK_ORIENTATION);

      textPaint = new TextPaint();
      textPaint.setColor(Color.RED);
      textPaint.setTextSize(120);
      textPaint.setStrokeWidth(8);

      // Shown at construction, before startExport, so the progress bar already has frameCount as
      // its max.
      showExportUi();
    }

    private Bitmap loadWatermark(int videoWidth)
    {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // Size-specific watermarks are decoded without density scaling so their pixel size matches
      // the width bracket; the cap watermark uses default options.
      options.inScaled = false;

      if (useCapWatermark)
        return BitmapFactory.decodeResource(getResources(), R.drawable.watermark_gif_cap);
      // Width brackets: a 400-wide video gets watermark_480, and anything wider than 640 the
      // general watermark.
      if (videoWidth <= 360)
        return BitmapFactory.decodeResource(getResources(), R.drawable.watermark_360, options);
      if (videoWidth <= 480)
        return BitmapFactory.decodeResource(getResources(), R.drawable.watermark_480, options);
      if (videoWidth <= 640)
        return BitmapFactory.decodeResource(getResources(), R.drawable.watermark_640, options);
      return BitmapFactory.decodeResource(getResources(), R.drawable.watermark, options);
    }

    private void drawWatermark(Canvas frameCanvas, Bitmap watermark)
    {
      if (useCapWatermark)
      {
        // Fit the watermark into the bottom-right corner, at most 1/8 wide and 1/4 high
        AspectRatioSizer frameScale = new AspectRatioSizer((double)watermark.getWidth() / (double)watermark.getHeight());
        frameScale.measure(
          View.MeasureSpec.makeMeasureSpec(frameCanvas.getWidth() / 8, View.MeasureSpec.AT_MOST),
          View.MeasureSpec.makeMeasureSpec(frameCanvas.getHeight() / 4, View.MeasureSpec.AT_MOST));
        final int watermarkLeft = frameCanvas.getWidth() - frameScale.getMeasuredWidth();
        final int watermarkTop = frameCanvas.getHeight() - frameScale.getMeasuredHeight();
        Rect watermarkRect = new Rect(
            watermarkLeft, watermarkTop,
            watermarkLeft + frameScale.getMeasuredWidth(), watermarkTop + frameScale.getMeasuredHeight());
        frameCanvas.drawBitmap(watermark, null, watermarkRect, null);
      }
      else
      {
        // Full-width band at the bottom whose height keeps the watermark's aspect ratio: a 640x80
        // watermark on a 480-wide frame is 60 high.
        final int watermarkHeight = (int) (watermark.getHeight() / (float) watermark.getWidth() * frameCanvas.getWidth());
        Rect watermarkRect = new Rect(
            0, frameCanvas.getHeight() - watermarkHeight,
            frameCanvas.getWidth(), frameCanvas.getHeight());
        frameCanvas.drawBitmap(watermark, null, watermarkRect, null);
      }
    }

    public void drawFrame(Bitmap frameBitmap)
    {
      // A null capture leaves the previous frame's pixels in place, with the watermark drawn over
      // them again.
      if (frameBitmap != null)
      {
        // Scales the capture to fill the whole output bitmap, then recycles the capture since only
        // the copy is encoded.
        frameCanvas.drawBitmap(frameBitmap, null, frameCanvas.getClipBounds(), null);
        frameBitmap.recycle();
      }
      drawWatermark(frameCanvas, watermarkBitmap);
      if (showFrameNumber) drawFrameNumber(frameCanvas);
    }

    private void drawFrameNumber(Canvas frameCanvas)
    {
      // Centres the index: x is half the spare width, and the baseline is half the spare height
      // minus the ascent, which is negative and so moves the text down to the middle.
      String frameNumber = Integer.valueOf(frameIndex).toString();
      float textWidth = textPaint.measureText(frameNumber, 0, frameNumber.length());
      float textHeight = textPaint.descent() - textPaint.ascent();
      int x = (int) ((frameCanvas.getWidth() - textWidth) / 2);
      int y = (int) ((frameCanvas.getHeight() - textHeight) / 2 - textPaint.ascent());
      frameCanvas.drawText(frameNumber, x, y, textPaint);
    }

    /**
     * Runs on the main thread with the index returned by processFrame: index 25 of 50 sets the
     * timeline sub-progress to 0.5 and shows 50%.
     */
    protected void updateProgress(Integer... values)
    {
      (getScrubber().getTimeline()).setSubProgress((float)values[0] / (float)frameCount);
      exportProgressBar.setProgress(values[0]);
      progressText.setText(String.format("%d%%", values[0] * 100 / frameCount));
    }

    protected void showExportUi()
    {
      getScrubber().getControlsView().setVisibility(View.GONE);
      findViewById(R.id.outputFrameContainer).setVisibility(View.VISIBLE);
      findViewById(R.id.InOutButtonContainer).setVisibility(View.GONE);
      findViewById(R.id.TextContainers).setVisibility(View.GONE);
      findViewById(R.id.helpText).setVisibility(View.GONE);
      getScrubber().setControlsEnabled(false);
      exportProgressBar.setMax(frameCount);
      exportProgressBar.setProgress(0);
      progressText.setText("");
      progressText.setVisibility(View.VISIBLE);
      refreshHelpText();
    }

    /**
     * Undoes showExportUi, finishes the encoder and closes the file, recycles both bitmaps, and on
     * success records and opens the GIF. Runs on the main thread from the pipeline's error or
     * completion callback, or directly when no encoder was made; the exporter can't be used again
     * afterwards since its bitmaps are recycled.
     */
    private void onExportEnded(boolean success)
    {
      DebugLogger.logDebugIfEnabled(this, "onEnded: %s", success);
      findViewById(R.id.outputFrameContainer).setVisibility(View.GONE);
      findViewById(R.id.InOutButtonContainer).setVisibility(View.VISIBLE);
      findViewById(R.id.TextContainers).setVisibility(View.VISIBLE);
      findViewById(R.id.helpText).setVisibility(View.VISIBLE);
      if (encoder != null)
      {
        encoder.finish();
        Checks.closeQuietly(outputStream);
      }
      // The scrubber fragment may no longer be present when an export ends, hence the null checks.
      if (getScrubber() != null)
      {
        getScrubber().setControlsEnabled(true);
        if (getScrubber().getTimeline() != null) getScrubber().getTimeline().setSubProgress(null);
        if (getScrubber().getControlsView() != null) getScrubber().getControlsView().setVisibility(View.VISIBLE);
      }
      progressText.setVisibility(View.GONE);
      watermarkBitmap.recycle();
      frameBitmap.recycle();
      if (success)
      {
        gifUri = Uri.fromFile(outputFile);
        openGif(gifUri);
      }
      else
      {
        gifUri = null;
      }
      wakeLock.reapplyFlags();
    }

    /**
     * True means the scrubber accepted the seek and the texture view is asked to redraw, which
     * brings the next capture; false means no capture is awaited for that position.
     */
    private boolean seekToFrame(Integer frameIndex)
    {
      if (getScrubber().seekTo(frameIndex))
      {
        getScrubber().getTextureView().postInvalidate();
        return true;
      }
      return false;
    }

    /**
     * Runs on the executor thread for each captured frame: encodes it, then seeks to the next
     * sampled position, skipping positions the scrubber rejects. Once the index reaches
     * frameCount, completion is posted to the main thread instead; the returned index feeds
     * updateProgress.
     */
    private int processFrame(Bitmap frameBitmap)
    {
      drawFrame(frameBitmap);
      encoder.addFrame(this.frameBitmap);
      // Skip ahead until a frame is found that needs a surface update, or all frames are done
      do frameIndex++;
      while (frameIndex < frameCount && !seekToFrame(startFrame + frameStep * frameIndex));
      if (frameIndex >= frameCount)
        handler.post(() -> finishFrames());

      return frameIndex;
    }

    private void finishFrames()
    {
      frameSubject.onCompleted();
    }

    /**
     * Frames are processed on a new single-thread executor and results observed on the main
     * thread; on termination the executor is shut down and the menu refreshed so Go can reappear.
     */
    public void startExport()
    {
      if (encoder == null)
      {
        onExportEnded(false);
        return;
      }
      frameSubject = PublishSubject.create();
      final ExecutorService executor = Executors.newSingleThreadExecutor();
      frameSubject
          .observeOn(Schedulers.from(executor))
          .map(frameBitmap -> processFrame(frameBitmap))
          .observeOn(AndroidSchedulers.mainThread())
          .doOnTerminate(() -> { executor.shutdown(); refreshHelpText(); })
          .subscribe(progress -> updateProgress(progress), e -> onExportError(e), () -> onExportComplete());

      // If the scrubber rejects the first seek, no redraw will arrive, so the current texture is
      // captured directly to start the chain.
      if (!seekToFrame(startFrame))
      {
        frameSubject.onNext(renderFrame());
      }
    }

    private void onExportError(Throwable e)
    {
      onExportEnded(false);
    }

    private void onExportComplete()
    {
      onExportEnded(true);
    }
  }

  private String formatTime(Integer time)
  {
    return time == null ? "" : DateFormatter.formatMillis(time);
  }

  /**
   * Also rebuilds the options menu so the Go item follows the markers and the export state.
   */
  private void refreshHelpText()
  {
    invalidateOptionsMenu();
    TextView helpText = (TextView) findViewById(R.id.helpText);
    if (helpText != null)
    {
      if (inPoint != null && outPoint != null)
        helpText.setText(R.string.help_text_click_start);
      else
        helpText.setText(R.string.help_text_set_markers);
    }
  }

  /**
   * An in point at or after the out point clears the out point: in 5000 with out 3000 leaves only
   * in. The recursion stops because the cleared side fails the check.
   */
  private void setInPoint(Integer time)
  {
    inPoint = time;
    TextView inText = (TextView) findViewById(R.id.textViewIn);
    inText.setText(formatTime(inPoint));

    VideoScrubberFragment scrubber = getScrubber();
    if (scrubber != null && scrubber.getTimeline() != null)
      scrubber.getTimeline().setLoopIn(inPoint);
    if (inPoint != null & outPoint != null && inPoint >= outPoint)
      setOutPoint(null);
    refreshHelpText();
  }

  /**
   * Mirror of setInPoint: an out point at or before the in point clears the in point.
   */
  private void setOutPoint(Integer time)
  {
    outPoint = time;
    TextView outText = (TextView) findViewById(R.id.textViewOut);
    outText.setText(formatTime(outPoint));
    VideoScrubberFragment scrubber = getScrubber();
    if (scrubber != null && scrubber.getTimeline() != null)
      scrubber.getTimeline().setLoopOut(outPoint);
    if (outPoint != null && inPoint != null && inPoint >= outPoint)
      setInPoint(null);
    refreshHelpText();
  }

  /**
   * Needs both markers set, which the Go item's visibility ensures. A 20 ms span gives 0 frames,
   * raised to 1; long spans are capped at 50.
   */
  private void exportGif()
  {
    final int gifFramesSpec = (outPoint - inPoint) * (int)GIF_FRAMES_PER_SECOND / 1000;
    final int frameCount = Math.max(1, Math.min(gifFramesSpec, MAX_GIF_FRAMES));
    GifExporter exporter = new GifExporter(inPoint, outPoint, frameCount);
    exporter.startExport();
    refreshHelpText();
  }

  /**
   * Registers the file in the media store as a GIF, then opens the media store's URI for that path
   * in a viewer.
   */
  private void openGif(Uri uri)
  {
    MediaStoreHelper.insertImage(getApplicationContext(), uri, "image/gif");
    Intent intent = new Intent(Intent.ACTION_VIEW);

    intent.setDataAndType(MediaStoreHelper.findImageUri(getApplicationContext(), uri.getPath()), "image/gif");
    startActivity(intent);
  }

  public void onClickIn(View view)
  {
    setInPoint(currentFrame());
  }

  public void onClickOut(View view)
  {
    setOutPoint(currentFrame());
  }

  public void onClickGo(MenuItem menuItem)
  {
    Analytics.track(Events.GifMaker.EXPORT);
    exportGif();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.gif_maker, menu);
    final MenuItem goButton = menu.findItem(R.id.go);
    // Go is shown only with both markers set and no export running.
    boolean isComplete = inPoint != null && outPoint != null
        && (frameSubject == null || !frameSubject.hasObservers());
    goButton.setVisible(isComplete);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.go:
        onClickGo(item);
        return true;
      default:
        return false;
    }
  }

  public VideoScrubberFragment getScrubber()
  {
    return Fragments.findFragment(this, R.id.videoScrubber, VideoScrubberFragment.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.gif_maker);
    Toolbar toolbar = (Toolbar) ViewUtils2.findActivityView(this, R.id.toolbar);
    setSupportActionBar(toolbar);

    positionText = (TextView) findViewById(R.id.textViewPosition);
    progressText = (TextView) findViewById(R.id.textViewProgress);
    exportProgressBar = (ProgressBar) findViewById(R.id.progressBarExport);
    // Views are fetched before the markers are restored, because the setters write to the marker
    // text views and the help text.
    findViewById(R.id.outputFrameContainer).setVisibility(View.GONE);
    progressText.setVisibility(View.GONE);
    setInPoint(BundleUtils.getInteger(savedInstanceState, "in", (Integer) null));
    setOutPoint(BundleUtils.getInteger(savedInstanceState, "out", (Integer) null));
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (getScrubber() != null) positionText.setText(formatTime(currentFrame()));
  }

  @Override
  public void onScrub(ScrubWheel scrubWheel, int currentProgress, int maxProgress)
  {
    positionText.setText(formatTime(currentProgress));
  }

  @Override
  public void onScrubStopped()
  {
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Markers are saved only when set, so an unset one comes back as null.
    if (inPoint != null) outState.putInt("in", inPoint);
    if (outPoint != null) outState.putInt("out", outPoint);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
  {
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
  {
  }
}
