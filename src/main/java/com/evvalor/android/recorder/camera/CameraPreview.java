/*
 * Drives a legacy Camera preview onto a ScaledTextureView: once the texture is available, the
 * camera is opened on a new thread and configured on the main thread. Configuration picks a
 * supported VideoQuality, picks a matching preview size, resizes the view's content for the
 * current orientation, binds the surface and starts preview. The surface fields and the camera
 * field are shared between the surface callbacks and the asynchronous open, so a surface torn down
 * mid-open makes the late camera get released at once. Progress is reported as integer states to
 * an optional StateListener.
 */
package com.evvalor.android.recorder.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;

import com.evvalor.android.recorder.VideoQuality;
import com.evvalor.utilities.Breadcrumbs;
import com.evvalor.utilities.CameraUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.widget.ScaledSurfaceView;
import com.evvalor.widget.ScaledTextureView;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings({"StringConcatenationMissingWhitespace"})
public class CameraPreview implements Camera.ErrorCallback, Camera.PreviewCallback, SurfaceHolder.Callback {

  private final ScaledTextureView textureView;
  // The only constructor sets this to null, so getViewContext and setViewSize fall through to
  // textureView, and onError reopens only when this is non-null.
  private final ScaledSurfaceView surfaceView;
  private final int cameraId;
  private final VideoQuality preferredProfile;
  // At most one of surfaceHolder and surfaceTexture is non-null after openCamera; both null means
  // no surface is currently usable.
  private SurfaceHolder surfaceHolder;
  private SurfaceTexture surfaceTexture;
  // Null until a camera has been opened and configured; afterwards it holds the profile actually
  // chosen, which may differ from preferredProfile.
  private VideoQuality profile;
  private StateListener stateListener;
  // Non-null only while a configured camera is held; releaseCamera nulls it.
  private Camera camera;

  public CameraPreview(int cameraId, ScaledTextureView view, VideoQuality preferredProfile) {
    this.cameraId = cameraId;
    this.textureView = view;
    this.surfaceView = null;
    this.preferredProfile = preferredProfile;
    // An already-available texture never triggers onSurfaceTextureAvailable for this new listener,
    // so the camera is opened here directly.
    if (view.isAvailable()) {
      openCamera(textureView.getSurfaceTexture());
    }
    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        openCamera(surfaceTexture);
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The surface is cleared before releasing so that an open still in flight finds no surface
        // in onNext and releases the camera it just obtained.
        CameraPreview.this.surfaceTexture = null;
        releaseCamera();
        // Returning true tells the view the texture may be released now.
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

      }
    });
  }

  public void setStateListener(StateListener stateListener) {
    this.stateListener = stateListener;
  }

  public VideoQuality getProfile() {
    return profile;
  }

  /**
   * @return whether or not the device is landscape
   */
  private boolean isLandscape() {
    // getRealMetrics includes system decoration, so 1920x1080 real pixels counts as landscape even
    // with a navigation bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      WindowManager wm = (WindowManager) getViewContext().getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getRealMetrics(metrics);
      return metrics.widthPixels > metrics.heightPixels;
    } else {
      // Before API 17 orientation is assumed from device type, with tablets treated as landscape.
      return DeviceUtils.isTablet();
    }
  }

  private void setViewSize(int width, int height) {
    // Preview sizes are given in landscape terms, so in portrait the dimensions are swapped, e.g.
    // a 1280x720 preview becomes 720x1280 view content.
    boolean rotated = !isLandscape();
    int w = rotated ? height : width;
    int h = rotated ? width : height;

    if (surfaceView != null) {
      surfaceView.setVideoSize(w, h);
    } else if (textureView != null) {
      textureView.setContentSize(w, h);
    } else {
      throw new IllegalStateException("!");
    }
  }

  private void openCamera(final Object surface) {
    // Remembering which kind of surface was passed lets onNext bind it with the matching Camera
    // method.
    if (surface instanceof SurfaceHolder) {
      surfaceHolder = (SurfaceHolder) surface;
      surfaceTexture = null;
    } else if (surface instanceof SurfaceTexture) {
      surfaceTexture = (SurfaceTexture) surface;
      surfaceHolder = null;
    } else {
      throw new IllegalArgumentException("Expected a previewable surface: " + surface);
    }

    // STATE_CAMERA_OPEN is reported before the open is attempted, not after it succeeds.
    notifyState(StateListener.STATE_CAMERA_OPEN);

    // Camera.open can block, so it runs on a fresh thread; results are observed on the main
    // thread, where the surface fields are also changed.
    Observable.create(new Observable.OnSubscribe<Camera>() {
      @Override
      public void call(Subscriber<? super Camera> s) {
        try {
          s.onNext((Camera.open(cameraId)));
          s.onCompleted();
        } catch (RuntimeException e) {
          s.onError(e);
        }
      }
    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Camera>() {
      @Override
      public void onError(Throwable e) {
        DebugLogger.logErrorWithThrowable(CameraPreview.class, e,
            "Failed to open camera %d", cameraId);
        notifyState(StateListener.STATE_CAMERA_OPEN_FAILED);
      }

      @Override
      public void onNext(Camera camera) {
        // The preview surface went away while the camera was opening.
        if (surfaceHolder == null && surfaceTexture == null) {
          // The camera was never stored in this.camera, so it must be released here or it stays
          // locked.
          camera.release();
          return;
        }
        CameraPreview.this.camera = camera;
        try {
          Camera.Parameters parameters = CameraPreview.this.camera.getParameters();
          // The profile must be chosen before the preview size, because its width and height are
          // the target for findPreviewSize.
          profile = chooseProfile(parameters, cameraId, preferredProfile);
          Camera.Size size = findPreviewSize(parameters, profile.width, profile.height);
          DebugLogger.logDebugIfEnabled(CameraPreview.class, "Settled on preview/video"
              + " size %dx%d", size.width, size.height);
          // Parameters are applied before startPreview; the size comes from the supported lists,
          // so setParameters gets a size the camera reported.
          parameters.setPreviewSize(size.width, size.height);
          CameraPreview.this.camera.setParameters(parameters);

          setViewSize(size.width, size.height);

          CameraPreview.this.camera.setDisplayOrientation(CameraUtils.getDisplayOrientation(getViewContext(), cameraId));
          if (surfaceHolder != null) {
            CameraPreview.this.camera.setPreviewDisplay(surfaceHolder);
          } else if (surfaceTexture != null) {
            CameraPreview.this.camera.setPreviewTexture(surfaceTexture);
          }
          CameraPreview.this.camera.setErrorCallback(CameraPreview.this);
          // A one-shot callback fires for the first frame only, giving one STATE_FRAME_AVAILABLE
          // per successful open.
          CameraPreview.this.camera.setOneShotPreviewCallback(CameraPreview.this);
          CameraPreview.this.camera.startPreview();
        } catch (IOException e) {
          DebugLogger.logErrorWithThrowable(CameraPreview.class, e,
              "Failed setting preview surface on camera %d", cameraId);
          notifyState(StateListener.STATE_CAMERA_OPEN_FAILED);
        }
      }

      @Override
      public void onCompleted() {
      }
    });
  }

  public Camera getCamera() {
    return camera;
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    openCamera(surfaceHolder);
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    this.surfaceHolder = null;
    releaseCamera();
  }

  private Context getViewContext() {
    if (surfaceView != null) {
      return surfaceView.getContext();
    } else if (textureView != null) {
      return textureView.getContext();
    } else {
      throw new IllegalStateException("!");
    }
  }

  public void release() {
    releaseCamera();
    if (surfaceHolder != null) {
      surfaceHolder.removeCallback(this);
    }
  }

  private void releaseCamera() {
    // STATE_CAMERA_CLOSED is sent only when a camera was actually held, so repeated calls notify
    // once.
    if (camera != null) {
      camera.release();
      camera = null;
      notifyState(StateListener.STATE_CAMERA_CLOSED);
    }
  }

  private void notifyState(int state) {
    if (stateListener != null) {
      stateListener.onStateChanged(state);
    }
  }

  public Camera.Size findPreviewSize(Camera.Parameters parameters, int width, int height) {
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    // When no preview sizes are reported, the supported video sizes are searched instead.
    if (sizes.size() == 0) {
      sizes = parameters.getSupportedVideoSizes();
    }

    for (Camera.Size size : sizes) {
      if (size.width == width && size.height == height) {
        return size;
      }
    }
    // With no exact width-and-height match, the choice is left to CameraUtils.findClosestSize.
    return CameraUtils.findClosestSize(sizes, width, height);
  }

  @Override
  public void onError(int code, Camera camera) {
    Breadcrumbs.logDebugIfEnabled(
        this, "Camera1 ErrorCallback with code %d", code);
    DebugLogger.logDebugIfEnabled(
        CameraPreview.class, "Camera ErrorCallback with code %d", code);

    // After a camera error the camera is released; it is reopened here only for a SurfaceView,
    // while the texture path relies on reopenCamera.
    releaseCamera();
    if (surfaceView != null) {
      openCamera(surfaceView.getHolder());
    }
  }

  @Override
  public void onPreviewFrame(byte[] bytes, Camera camera) {
    // The check skips the notification when the camera was released before the first frame
    // arrived.
    if (this.camera != null) {
      notifyState(StateListener.STATE_FRAME_AVAILABLE);
    }
  }

  private boolean isProfileAvailable(int cameraId, VideoQuality profile) {
    // Only profiles at 30 fps or lower with a non-negative id that the device reports for this
    // camera count.
    return profile.profileId >= 0
        && profile.frameRate <= 30
        && CamcorderProfile.hasProfile(cameraId, profile.profileId);
  }

  private boolean hasMatchingPreviewSize(Camera.Parameters parameters, int cameraId,
                                         VideoQuality profile) {
    if (parameters != null) {
      CamcorderProfile cProfile = CamcorderProfile.get(cameraId, profile.profileId);
      List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
      for (Camera.Size size : sizes) {
        // Both dimensions must equal the camcorder profile's frame size; null parameters always
        // yield false.
        if (size.width == cProfile.videoFrameWidth && size.height == cProfile.videoFrameHeight) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isSupported(Camera.Parameters parameters, int cameraId, VideoQuality profile) {
    return isProfileAvailable(cameraId, profile) && hasMatchingPreviewSize(parameters, cameraId, profile);
  }

  public VideoQuality chooseProfile(Camera.Parameters parameters, int cameraId, VideoQuality preferredProfile) {
    if (isSupported(parameters, cameraId, preferredProfile)) {
      return preferredProfile;
    }

    // Each supported profile overwrites bestSupported; the loop stops at the first supported one
    // not smaller than the preferred profile in both width and height. For example, with 1920x1080
    // preferred, a supported 1280x720 is kept but the scan continues.
    VideoQuality bestSupported = null;
    for (VideoQuality videoQuality : VideoQuality.PROFILES) {
      if (isSupported(parameters, cameraId, videoQuality)) {
        bestSupported = videoQuality;

        if (preferredProfile.width > videoQuality.width
            && preferredProfile.height > videoQuality.height) {
          continue;
        }
        break;
      }
    }

    // With nothing in PROFILES supported, the device's QUALITY_HIGH profile is used if present;
    // otherwise the result is null.
    if (bestSupported == null && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)) {
      bestSupported = VideoQuality.fromProfile(CamcorderProfile.get(cameraId,
          CamcorderProfile.QUALITY_HIGH));
    }

    DebugLogger.logDebugIfEnabled(this, "Preferred setting wasn't supported. Falling back to"
        + " %s", bestSupported);
    return bestSupported;
  }


  public void reopenCamera() {
    // Only the texture path can be reopened; without a current texture nothing happens.
    if (surfaceTexture != null) {
      releaseCamera();
      openCamera(surfaceTexture);
    }
  }

  // The constants are reported in order: open, then either open failed or frame available, and
  // closed on release.
  public interface StateListener {
    int STATE_CAMERA_OPEN = 0;
    int STATE_FRAME_AVAILABLE = 1;
    int STATE_CAMERA_CLOSED = 2;
    int STATE_CAMERA_OPEN_FAILED = 3;

    /**
     * Notified when the camera is being opened and after a preview frame has been created
     * and valid screen size set
     */
    void onStateChanged(int state);
  }
}
