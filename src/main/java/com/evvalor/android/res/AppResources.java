/*
 * Groups resource ids, taken from the app's generated R class and, for one string, from the
 * platform's android.R, into nested classes by resource kind, so recorder code can refer to them
 * through these field names. Each nested class covers a single resource type: view ids, strings,
 * layouts, drawables, raw resources and plurals. Field names match the resource names they point
 * at, so adding or renaming a resource means adding or renaming the field here.
 */
package com.evvalor.android.res;

import com.evvalor.apps.coachseye.free.R;

/**
 * The app's resources that the recorder uses, by the names the recorder knows them under.
 */
public class AppResources {

    /**
     * View ids, each taken from the R.id entry of the same name.
     */
    public static class IdRes {
        public static final int previewFrame = R.id.previewFrame;
        public static final int muteButton = R.id.muteButton;
        public static final int deleteButton = R.id.deleteButton;
        public static final int recordButton = R.id.recordButton;
        public static final int settingsButton = R.id.settingsButton;
        public static final int recordingProgress = R.id.recordingProgress;
        public static final int lastRecordingButton = R.id.lastRecordingButton;
        public static final int gridButton = R.id.gridButton;
        public static final int timerButton = R.id.timerButton;
        public static final int switchCameraButton = R.id.switchCameraButton;
        public static final int grid = R.id.grid;
        public static final int footageTypeText = R.id.footageTypeText;
        public static final int count_down_text = R.id.count_down_text;
        public static final int textureView = R.id.textureView;
        public static final int zoomText = R.id.zoomText;
        public static final int recording_progress_text = R.id.recording_progress_text;
        public static final int recording_progress_indicator = R.id.recording_progress_indicator;
    }

    /**
     * String ids; all but cancel come from the app's R.string.
     */
    public static class StringRes {
        public static final int open_camera_failed_title = R.string.open_camera_failed_title;
        public static final int open_camera_failed_message = R.string.open_camera_failed_message;
        public static final int recording_start_failed = R.string.recording_start_failed;
        public static final int recording_stop_failed = R.string.recording_stop_failed;
        public static final int mute_on_toast = R.string.mute_on_toast;
        public static final int mute_off_toast = R.string.mute_off_toast;
        public static final int confirm_delete_title = R.string.confirm_delete_title;
        public static final int confirm_delete_message = R.string.confirm_delete_message;
        public static final int confirm_delete_button = R.string.confirm_delete_button;
        public static final int countdown_timer_title = R.string.countdown_timer_title;
        public static final int countdown_timer_no_delay = R.string.countdown_timer_no_delay;
        public static final int camera_settings_title = R.string.camera_settings_title;
        /**
         * The only entry taken from the platform's android.R instead of the app's R.
         */
        public static final int cancel = android.R.string.cancel;
    }

    /**
     * Layout ids, each taken from the R.layout entry of the same name.
     */
    public static class LayoutRes {
        public static final int video_recorder = R.layout.video_recorder;
        public static final int countdown_timer = R.layout.countdown_timer;
        public static final int camera_controller_fragment = R.layout.camera_controller_fragment;
        public static final int recording_progress = R.layout.recording_progress;
    }

    /**
     * Drawable ids, each taken from the R.drawable entry of the same name.
     */
    public static class DrawableRes {
        public static final int ic_stop_black_24dp = R.drawable.ic_stop_black_24dp;
        public static final int ic_videocam_black_24dp = R.drawable.ic_videocam_black_24dp;
    }

    /**
     * Raw resource ids, each taken from the R.raw entry of the same name.
     */
    public static class RawRes {
        public static final int countdown_getready = R.raw.countdown_getready;
        public static final int countdown_finish = R.raw.countdown_finish;
    }

    /**
     * A plurals id is read with Resources.getQuantityString, which picks the wording that fits the
     * given count.
     */
    public static class PluralsRes {
        public static final int number_of_seconds = R.plurals.number_of_seconds;
    }
}
