/*
 * Integer codes for kinds of media item: photo, video, burst, time-lapse, continuous, photo with
 * video and night-lapse.
 */
package com.torterex.wsdk.domain.appRoll.constants;

public class MediaConstants {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_BURST = 3;
    public static final int TYPE_TIMELAPSE = 4;
    public static final int TYPE_CONTINUOUS = 5;
    public static final int TYPE_PHOTO_VIDEO = 6;
    public static final int TYPE_NIGHTLAPSE = 7;
}
