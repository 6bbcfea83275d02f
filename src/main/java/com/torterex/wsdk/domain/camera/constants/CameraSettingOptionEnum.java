/*
 * Maps camera setting options to fixed string keys of the form id, underscore, option value, and
 * turns a numeric id and value pair back into the matching key. Constants come in groups, one per
 * setting: every member of a group shares the id before the underscore and differs only in the
 * suffix, and no id is used by two groups. createKey joins its two arguments with an underscore
 * and matches the result against a string switch over the same constants, returning the constant
 * or null. The nested Value annotation only marks that method's int parameter in source, and the
 * class holds no mutable state, so calls are independent of each other.
 */
package com.torterex.wsdk.domain.camera.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds constants for camera setting options, each written as setting id, underscore and option value.
 */
public class CameraSettingOptionEnum {
    /**
     * Audio option keys under id 80. The suffixes are not declared in numeric order: auto is 2,
     * stereo only 0 and wind only 1. Code that needs an ordering must sort by the suffix, not by
     * declaration position. createKey("80", 2) builds "80_2" and returns AUDIO_OPTION_AUTO.
     */
    public static final String AUDIO_OPTION_AUTO = "80_2";
    public static final String AUDIO_OPTION_STEREO_ONLY = "80_0";
    public static final String AUDIO_OPTION_WIND_ONLY = "80_1";

    /**
     * Keys under id 81, which is separate from the plain audio option id 80 above. The suffix
     * order does not follow the level order of the names: low is 0, mid 1, high 2 and off 3. Off
     * therefore has the largest suffix, so code must not assume that 0 means off in this group,
     * although it does in the two-member off/on groups further down.
     */
    public static final String AUDIO_PROTUNE_OPTION_HIGH = "81_2";
    public static final String AUDIO_PROTUNE_OPTION_LOW = "81_0";
    public static final String AUDIO_PROTUNE_OPTION_MID = "81_1";
    public static final String AUDIO_PROTUNE_OPTION_OFF = "81_3";

    /**
     * Continuous photo rate keys under id 18. The suffix is an index, not the frame count: 3, 5
     * and 10 frames take 0, 1 and 2, while 4 frames takes 4. So createKey("18", 4) returns the
     * 4-frame key, and createKey("18", 3) builds "18_3", which no constant holds, and returns
     * null.
     */
    public static final String PHOTO_CONTINUOUS_RATE_3_FRAMES_SECOND = "18_0";
    public static final String PHOTO_CONTINUOUS_RATE_4_FRAMES_SECOND = "18_4";
    public static final String PHOTO_CONTINUOUS_RATE_5_FRAMES_SECOND = "18_1";
    public static final String PHOTO_CONTINUOUS_RATE_10_FRAMES_SECOND = "18_2";

    /**
     * Current photo sub mode keys use id 69, and the default sub mode keys below use id 16, but
     * both groups share one suffix table: single 0, continuous 1, night 2. Converting a current
     * sub mode into a default one means swapping the id and keeping the suffix, so "69_2"
     * corresponds to "16_2".
     */
    public static final String PHOTO_CURRENT_SUB_MODE_CONTINUOUS = "69_1";
    public static final String PHOTO_CURRENT_SUB_MODE_NIGHT = "69_2";
    public static final String PHOTO_CURRENT_SUB_MODE_SINGLE = "69_0";

    /**
     * Default photo sub mode keys under id 16, with the same suffix meaning as the id 69 group
     * above. createKey("16", 3) returns null because the group stops at suffix 2.
     */
    public static final String PHOTO_DEFAULT_SUB_MODE_CONTINUOUS = "16_1";
    public static final String PHOTO_DEFAULT_SUB_MODE_NIGHT = "16_2";
    public static final String PHOTO_DEFAULT_SUB_MODE_SINGLE = "16_0";

    /**
     * Burst rate keys under id 29, numbered 0 to 8 in declaration order. Each suffix encodes a
     * photo count and a duration together, so neither can be computed from it: "29_2" is 10 photos
     * in 1 second, while "29_5" is 30 photos in 1 second. A lookup table keyed by suffix is the
     * only way to recover either number.
     */
    public static final String MULTI_SHOT_BURST_RATE_3_PHOTOS_1_SECOND = "29_0";
    public static final String MULTI_SHOT_BURST_RATE_5_PHOTOS_1_SECOND = "29_1";
    public static final String MULTI_SHOT_BURST_RATE_10_PHOTOS_1_SECOND = "29_2";
    public static final String MULTI_SHOT_BURST_RATE_10_PHOTOS_2_SECONDS = "29_3";
    public static final String MULTI_SHOT_BURST_RATE_10_PHOTOS_3_SECONDS = "29_4";
    public static final String MULTI_SHOT_BURST_RATE_30_PHOTOS_1_SECOND = "29_5";
    public static final String MULTI_SHOT_BURST_RATE_30_PHOTOS_2_SECONDS = "29_6";
    public static final String MULTI_SHOT_BURST_RATE_30_PHOTOS_3_SECONDS = "29_7";
    public static final String MULTI_SHOT_BURST_RATE_30_PHOTOS_6_SECONDS = "29_8";

    /**
     * Multi-shot current sub mode keys under id 70: burst 0, time lapse 1, night lapse 2. The
     * default multi-shot sub mode group below uses id 27 with the same three suffixes, so the two
     * differ only in the id before the underscore.
     */
    public static final String MULTI_SHOT_CURRENT_SUB_MODE_BURST = "70_0";
    public static final String MULTI_SHOT_CURRENT_SUB_MODE_TIME_LAPSE = "70_1";
    public static final String MULTI_SHOT_CURRENT_SUB_MODE_NIGHT_LAPSE = "70_2";

    /**
     * Default multi-shot sub mode keys under id 27. createKey("27", 1) and createKey("70", 1) both
     * describe time lapse but return different constants, because the id alone decides which group
     * matches.
     */
    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_BURST = "27_0";
    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_TIME_LAPSE = "27_1";
    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_NIGHT_LAPSE = "27_2";

    /**
     * Multi-shot time lapse interval keys under id 30. From 1 second up, the suffix equals the
     * interval in seconds (1, 2, 5, 10, 30, 60), but the half-second entry takes suffix 0. No
     * constant uses 3, 4 or any value between the listed ones, so createKey("30", 3) returns null.
     */
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_0_5_SEC = "30_0";
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_1_SEC = "30_1";
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_2_SEC = "30_2";
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_5_SEC = "30_5";
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_10_SEC = "30_10";
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_30_SEC = "30_30";
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_60_SEC = "30_60";

    /**
     * Current video sub mode keys under id 68: video 0, time lapse video 1, video plus photo 2,
     * looping 3. The declaration order here differs from the suffix order, which has no effect on
     * lookup because the switch matches by the text of the key.
     */
    public static final String VIDEO_CURRENT_SUB_MODE_LOOPING = "68_3";
    public static final String VIDEO_CURRENT_SUB_MODE_TIME_LAPSE_VIDEO = "68_1";
    public static final String VIDEO_CURRENT_SUB_MODE_VIDEO = "68_0";
    public static final String VIDEO_CURRENT_SUB_MODE_VIDEO_PLUS_PHOTO = "68_2";

    /**
     * Default video sub mode keys under id 1, using the same suffix table as the id 68 group. Keys
     * with id 1 resemble those with ids 10 to 15 by eye, but "1_0" and "10_0" are different
     * strings, so createKey("1", 0) and createKey("10", 0) return different constants.
     */
    public static final String VIDEO_DEFAULT_SUB_MODE_LOOPING = "1_3";
    public static final String VIDEO_DEFAULT_SUB_MODE_TIME_LAPSE_VIDEO = "1_1";
    public static final String VIDEO_DEFAULT_SUB_MODE_VIDEO = "1_0";
    public static final String VIDEO_DEFAULT_SUB_MODE_VIDEO_PLUS_PHOTO = "1_2";

    /**
     * EIS toggle under id 78, with 0 for off and 1 for on. The same convention holds for the other
     * two-member off/on groups in this class; groups with more members put off elsewhere, as in
     * "14_3", "56_2" and "81_3".
     */
    public static final String VIDEO_EIS_OFF = "78_0";
    public static final String VIDEO_EIS_ON = "78_1";

    /**
     * Video exposure keys under id 73: suffix 0 is auto and 1 to 24 are the fixed fractions in
     * rising denominator order, from 1/12.5 at 1 to 1/1920 at 24. The suffix is a position, not
     * the denominator, so createKey("73", 60) returns null; the 1/60 key is reached with value 8.
     */
    public static final String VIDEO_EXPOSURE_TIME_AUTO = "73_0";
    public static final String VIDEO_EXPOSURE_TIME_1_12_5 = "73_1";
    public static final String VIDEO_EXPOSURE_TIME_1_15 = "73_2";
    public static final String VIDEO_EXPOSURE_TIME_1_24 = "73_3";
    public static final String VIDEO_EXPOSURE_TIME_1_25 = "73_4";
    public static final String VIDEO_EXPOSURE_TIME_1_30 = "73_5";
    public static final String VIDEO_EXPOSURE_TIME_1_48 = "73_6";
    public static final String VIDEO_EXPOSURE_TIME_1_50 = "73_7";
    public static final String VIDEO_EXPOSURE_TIME_1_60 = "73_8";
    public static final String VIDEO_EXPOSURE_TIME_1_80 = "73_9";
    public static final String VIDEO_EXPOSURE_TIME_1_90 = "73_10";
    public static final String VIDEO_EXPOSURE_TIME_1_96 = "73_11";
    public static final String VIDEO_EXPOSURE_TIME_1_100 = "73_12";
    public static final String VIDEO_EXPOSURE_TIME_1_120 = "73_13";
    public static final String VIDEO_EXPOSURE_TIME_1_160 = "73_14";
    public static final String VIDEO_EXPOSURE_TIME_1_180 = "73_15";
    public static final String VIDEO_EXPOSURE_TIME_1_192 = "73_16";
    public static final String VIDEO_EXPOSURE_TIME_1_200 = "73_17";
    public static final String VIDEO_EXPOSURE_TIME_1_240 = "73_18";
    public static final String VIDEO_EXPOSURE_TIME_1_320 = "73_19";
    public static final String VIDEO_EXPOSURE_TIME_1_360 = "73_20";
    public static final String VIDEO_EXPOSURE_TIME_1_400 = "73_21";
    public static final String VIDEO_EXPOSURE_TIME_1_480 = "73_22";
    public static final String VIDEO_EXPOSURE_TIME_1_960 = "73_23";
    public static final String VIDEO_EXPOSURE_TIME_1_1920 = "73_24";

    /**
     * Multi-shot exposure keys under id 31. The photo exposure group under id 19 uses the
     * identical table: 0 is auto, and 1 to 6 stand for 2, 5, 10, 15, 20 and 30 seconds. Only the
     * id tells the two apart, so "31_3" and "19_3" both name 10 seconds, in different modes.
     */
    public static final String MULTI_SHOT_EXPOSURE_TIME_AUTO = "31_0";
    public static final String MULTI_SHOT_EXPOSURE_TIME_2_SECONDS = "31_1";
    public static final String MULTI_SHOT_EXPOSURE_TIME_5_SECONDS = "31_2";
    public static final String MULTI_SHOT_EXPOSURE_TIME_10_SECONDS = "31_3";
    public static final String MULTI_SHOT_EXPOSURE_TIME_15_SECONDS = "31_4";
    public static final String MULTI_SHOT_EXPOSURE_TIME_20_SECONDS = "31_5";
    public static final String MULTI_SHOT_EXPOSURE_TIME_30_SECONDS = "31_6";

    /**
     * Photo exposure keys under id 19. createKey("19", 7) builds "19_7", which matches no case and
     * returns null, because the group stops at suffix 6.
     */
    public static final String PHOTO_EXPOSURE_TIME_AUTO = "19_0";
    public static final String PHOTO_EXPOSURE_TIME_2_SECONDS = "19_1";
    public static final String PHOTO_EXPOSURE_TIME_5_SECONDS = "19_2";
    public static final String PHOTO_EXPOSURE_TIME_10_SECONDS = "19_3";
    public static final String PHOTO_EXPOSURE_TIME_15_SECONDS = "19_4";
    public static final String PHOTO_EXPOSURE_TIME_20_SECONDS = "19_5";
    public static final String PHOTO_EXPOSURE_TIME_30_SECONDS = "19_6";

    /**
     * Night lapse interval keys under id 32. Apart from 0 for continuous, the suffix is the
     * interval in seconds: 1 minute is 60, 2 minutes 120, 60 minutes 3600. Auto takes 3601, one
     * past the largest interval, so a caller that reads suffixes as durations must treat 0 and
     * 3601 separately.
     */
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_CONTINUOUS = "32_0";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_4_SECONDS = "32_4";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_5_SECONDS = "32_5";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_10_SECONDS = "32_10";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_15_SECONDS = "32_15";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_20_SECONDS = "32_20";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_30_SECONDS = "32_30";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_1_MINUTE = "32_60";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_2_MINUTES = "32_120";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_5_MINUTES = "32_300";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_30_MINUTES = "32_1800";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_60_MINUTES = "32_3600";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_AUTO = "32_3601";

    /**
     * Video field of view keys under id 4, numbered 0 to 4 in declaration order. createKey("4", 3)
     * returns VIDEO_FOV_SUPERVIEW, and any value of 5 or more returns null.
     */
    public static final String VIDEO_FOV_WIDE = "4_0";
    public static final String VIDEO_FOV_MEDIUM = "4_1";
    public static final String VIDEO_FOV_NARROW = "4_2";
    public static final String VIDEO_FOV_SUPERVIEW = "4_3";
    public static final String VIDEO_FOV_LINEAR = "4_4";

    /**
     * Looping length keys under id 6. Suffix 0 is the max entry, and 1 to 4 are the fixed lengths
     * of 5, 20, 60 and 120 minutes. The suffix is an index rather than minutes, so createKey("6",
     * 5) returns null, not a 5-minute key.
     */
    public static final String VIDEO_LOOPING_MAX = "6_0";
    public static final String VIDEO_LOOPING_5_MINUTES = "6_1";
    public static final String VIDEO_LOOPING_20_MINUTES = "6_2";
    public static final String VIDEO_LOOPING_60_MINUTES = "6_3";
    public static final String VIDEO_LOOPING_120_MINUTES = "6_4";

    /**
     * Low light toggle under id 8, using the usual 0 off, 1 on pair.
     */
    public static final String VIDEO_LOW_LIGHT_OFF = "8_0";
    public static final String VIDEO_LOW_LIGHT_ON = "8_1";

    /**
     * Keys under id 7 with suffixes 1 to 4 for 5, 10, 30 and 60 seconds. No constant uses "7_0",
     * so createKey("7", 0) returns null. The switch lists these four in a different order from
     * this declaration, which does not change what matches.
     */
    public static final String VIDEO_PIV_1_PHOTO_5_SECONDS = "7_1";
    public static final String VIDEO_PIV_1_PHOTO_10_SECONDS = "7_2";
    public static final String VIDEO_PIV_1_PHOTO_30_SECONDS = "7_3";
    public static final String VIDEO_PIV_1_PHOTO_60_SECONDS = "7_4";

    /**
     * Multi-shot color keys under id 36: suffix 0 is the first entry and 1 is flat. The photo
     * group under id 23 and the video group under id 12 use the same two suffixes.
     */
    public static final String MULTI_SHOT_PROTUNE_COLOR_GOPRO_COLOR = "36_0";
    public static final String MULTI_SHOT_PROTUNE_COLOR_FLAT = "36_1";

    /**
     * Multi-shot EV keys under id 39. The suffix runs from 0 to 8, going from +2.0 down to -2.0 in
     * steps of 0.5, so EV = 2.0 - 0.5 × suffix. For suffix 4 that gives 0.0, for suffix 5 it gives
     * -0.5, and for suffix 8 it gives -2.0. The photo (id 26) and video (id 15) EV groups follow
     * the same formula.
     */
    public static final String MULTI_SHOT_PROTUNE_EV_2_0 = "39_0";
    public static final String MULTI_SHOT_PROTUNE_EV_1_5 = "39_1";
    public static final String MULTI_SHOT_PROTUNE_EV_1_0 = "39_2";
    public static final String MULTI_SHOT_PROTUNE_EV_0_5 = "39_3";
    public static final String MULTI_SHOT_PROTUNE_EV_0_0 = "39_4";
    public static final String MULTI_SHOT_PROTUNE_EV_MINUS0_5 = "39_5";
    public static final String MULTI_SHOT_PROTUNE_EV_MINUS1_0 = "39_6";
    public static final String MULTI_SHOT_PROTUNE_EV_MINUS1_5 = "39_7";
    public static final String MULTI_SHOT_PROTUNE_EV_MINUS2_0 = "39_8";

    /**
     * Photo color keys under id 23, with the same 0 and 1 layout as the multi-shot group under id
     * 36.
     */
    public static final String PHOTO_PROTUNE_COLOR_GOPRO_COLOR = "23_0";
    public static final String PHOTO_PROTUNE_COLOR_FLAT = "23_1";

    /**
     * Video color keys under id 12. "12_1" and "1_2" are different keys: the first is flat video
     * color, the second a default video sub mode.
     */
    public static final String VIDEO_PROTUNE_COLOR_GOPRO_COLOR = "12_0";
    public static final String VIDEO_PROTUNE_COLOR_FLAT = "12_1";

    /**
     * Photo EV keys under id 26. By the formula noted at the multi-shot group, suffix 2 is +1.0
     * and suffix 6 is -1.0, so createKey("26", 6) returns PHOTO_PROTUNE_EV_MINUS1_0.
     */
    public static final String PHOTO_PROTUNE_EV_2_0 = "26_0";
    public static final String PHOTO_PROTUNE_EV_1_5 = "26_1";
    public static final String PHOTO_PROTUNE_EV_1_0 = "26_2";
    public static final String PHOTO_PROTUNE_EV_0_5 = "26_3";
    public static final String PHOTO_PROTUNE_EV_0_0 = "26_4";
    public static final String PHOTO_PROTUNE_EV_MINUS0_5 = "26_5";
    public static final String PHOTO_PROTUNE_EV_MINUS1_0 = "26_6";
    public static final String PHOTO_PROTUNE_EV_MINUS1_5 = "26_7";
    public static final String PHOTO_PROTUNE_EV_MINUS2_0 = "26_8";

    /**
     * Video EV keys under id 15, with the same nine steps. createKey("15", 9) returns null because
     * the scale ends at -2.0 on suffix 8.
     */
    public static final String VIDEO_PROTUNE_EV_2_0 = "15_0";
    public static final String VIDEO_PROTUNE_EV_1_5 = "15_1";
    public static final String VIDEO_PROTUNE_EV_1_0 = "15_2";
    public static final String VIDEO_PROTUNE_EV_0_5 = "15_3";
    public static final String VIDEO_PROTUNE_EV_0_0 = "15_4";
    public static final String VIDEO_PROTUNE_EV_MINUS0_5 = "15_5";
    public static final String VIDEO_PROTUNE_EV_MINUS1_0 = "15_6";
    public static final String VIDEO_PROTUNE_EV_MINUS1_5 = "15_7";
    public static final String VIDEO_PROTUNE_EV_MINUS2_0 = "15_8";

    /**
     * Multi-shot ISO keys under id 37. Suffixes 0 to 3 run from 800 down to 100, halving at each
     * step, and 1600 comes last at 4, so the suffix does not rise or fall with ISO. Sorting these
     * keys by suffix gives 800, 400, 200, 100, 1600.
     */
    public static final String MULTI_SHOT_PROTUNE_ISO_800 = "37_0";
    public static final String MULTI_SHOT_PROTUNE_ISO_400 = "37_1";
    public static final String MULTI_SHOT_PROTUNE_ISO_200 = "37_2";
    public static final String MULTI_SHOT_PROTUNE_ISO_100 = "37_3";
    public static final String MULTI_SHOT_PROTUNE_ISO_1600 = "37_4";

    /**
     * Photo ISO keys under id 24, with the same suffix table as the multi-shot group: 0 is 800 and
     * 4 is 1600.
     */
    public static final String PHOTO_PROTUNE_ISO_800 = "24_0";
    public static final String PHOTO_PROTUNE_ISO_400 = "24_1";
    public static final String PHOTO_PROTUNE_ISO_200 = "24_2";
    public static final String PHOTO_PROTUNE_ISO_100 = "24_3";
    public static final String PHOTO_PROTUNE_ISO_1600 = "24_4";

    /**
     * Video ISO keys under id 13 use their own table: 6400 is 0, 1600 is 1, 400 is 2, 3200 is 3,
     * 800 is 4, 1200 is 5, 200 is 7 and 100 is 8. No constant uses suffix 6, so createKey("13", 6)
     * returns null. Photo suffixes cannot be reused for video: suffix 0 means 800 under id 24 but
     * 6400 under id 13.
     */
    public static final String VIDEO_PROTUNE_ISO_6400 = "13_0";
    public static final String VIDEO_PROTUNE_ISO_3200 = "13_3";
    public static final String VIDEO_PROTUNE_ISO_1200 = "13_5";
    public static final String VIDEO_PROTUNE_ISO_800 = "13_4";
    public static final String VIDEO_PROTUNE_ISO_400 = "13_2";
    public static final String VIDEO_PROTUNE_ISO_1600 = "13_1";
    public static final String VIDEO_PROTUNE_ISO_200 = "13_7";
    public static final String VIDEO_PROTUNE_ISO_100 = "13_8";

    /**
     * Multi-shot ISO MIN keys under id 76, with the same suffix table as the id 37 ISO group: 800,
     * 400, 200 and 100 at 0 to 3, and 1600 at 4.
     */
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_800 = "76_0";
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_400 = "76_1";
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_200 = "76_2";
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_100 = "76_3";
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_1600 = "76_4";

    /**
     * Photo ISO MIN keys under id 75, matching the photo ISO table under id 24 except for the id.
     */
    public static final String PHOTO_PROTUNE_ISO_MIN_800 = "75_0";
    public static final String PHOTO_PROTUNE_ISO_MIN_400 = "75_1";
    public static final String PHOTO_PROTUNE_ISO_MIN_200 = "75_2";
    public static final String PHOTO_PROTUNE_ISO_MIN_100 = "75_3";
    public static final String PHOTO_PROTUNE_ISO_MIN_1600 = "75_4";

    /**
     * Video ISO mode keys under id 74, with max at 0 and lock at 1.
     */
    public static final String VIDEO_PROTUNE_ISO_MODE_MAX = "74_0";
    public static final String VIDEO_PROTUNE_ISO_MODE_LOCK = "74_1";

    /**
     * Off/on switches under three ids: 34 for multi-shot, 21 for photo and 10 for video, each with
     * 0 off and 1 on. "10_1" and "1_0" are distinct keys in distinct groups.
     */
    public static final String MULTI_SHOT_PROTUNE_OFF = "34_0";
    public static final String MULTI_SHOT_PROTUNE_ON = "34_1";

    public static final String PHOTO_PROTUNE_OFF = "21_0";
    public static final String PHOTO_PROTUNE_ON = "21_1";

    public static final String VIDEO_PROTUNE_OFF = "10_0";
    public static final String VIDEO_PROTUNE_ON = "10_1";

    /**
     * RAW toggle under id 82 and WDR toggle under id 77, both using 0 for off and 1 for on.
     */
    public static final String PHOTO_SINGLE_RAW_OFF = "82_0";
    public static final String PHOTO_SINGLE_RAW_ON = "82_1";

    public static final String PHOTO_SINGLE_WDR_OFF = "77_0";
    public static final String PHOTO_SINGLE_WDR_ON = "77_1";

    /**
     * Multi-shot sharpness keys under id 38 in falling order: high 0, medium 1, low 2. The photo
     * group under id 25 has the same three entries.
     */
    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_HIGH = "38_0";
    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_MEDIUM = "38_1";
    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_LOW = "38_2";

    public static final String PHOTO_PROTUNE_SHARPNESS_HIGH = "25_0";
    public static final String PHOTO_PROTUNE_SHARPNESS_MEDIUM = "25_1";
    public static final String PHOTO_PROTUNE_SHARPNESS_LOW = "25_2";

    /**
     * Video sharpness keys under id 14 extend the three levels with off at 3 and on at 4, while
     * the photo and multi-shot sharpness groups stop at 2. So createKey("25", 3) returns null, but
     * createKey("14", 3) returns VIDEO_PROTUNE_SHARPNESS_OFF.
     */
    public static final String VIDEO_PROTUNE_SHARPNESS_HIGH = "14_0";
    public static final String VIDEO_PROTUNE_SHARPNESS_MEDIUM = "14_1";
    public static final String VIDEO_PROTUNE_SHARPNESS_LOW = "14_2";
    public static final String VIDEO_PROTUNE_SHARPNESS_OFF = "14_3";
    public static final String VIDEO_PROTUNE_SHARPNESS_ON = "14_4";

    /**
     * Multi-shot white balance keys under id 35. The photo group uses id 22 and the video group id
     * 11, with an identical suffix table. Suffix 0 is auto and 4 is native. The kelvin entries are
     * not in temperature order: 3000K, 5500K and 6500K take 1 to 3, while 4000K, 4800K and 6000K
     * take 5 to 7.
     */
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_AUTO = "35_0";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_3000K = "35_1";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_5500K = "35_2";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_6500K = "35_3";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_NATIVE = "35_4";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_4000K = "35_5";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_4800K = "35_6";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_6000K = "35_7";

    /**
     * Photo white balance keys under id 22. As an example of the shared table, createKey("22", 6)
     * returns the 4800K key, not a value near 6000K.
     */
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_AUTO = "22_0";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_3000K = "22_1";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_5500K = "22_2";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_6500K = "22_3";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_NATIVE = "22_4";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_4000K = "22_5";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_4800K = "22_6";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_6000K = "22_7";

    /**
     * Video white balance keys under id 11. "11_4" is native here, while "1_14" matches no
     * constant and would return null.
     */
    public static final String VIDEO_PROTUNE_WHITE_BALANCE_AUTO = "11_0";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE_3000K = "11_1";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE_5500K = "11_2";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE_6500K = "11_3";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE_NATIVE = "11_4";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE_4000K = "11_5";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE_4800K = "11_6";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE_6000K = "11_7";

    /**
     * Multi-shot resolution keys under id 28. No constant uses suffix 5 or 7, and the linear
     * entries sit out of sequence, with 10MP linear at 11 and 12MP linear at 10. So
     * createKey("28", 5) returns null, and a suffix does not track megapixels.
     */
    public static final String MULTI_SHOT_RESOLUTION_12MP_WIDE = "28_0";
    public static final String MULTI_SHOT_RESOLUTION_7MP_WIDE = "28_1";
    public static final String MULTI_SHOT_RESOLUTION_7MP_MED = "28_2";
    public static final String MULTI_SHOT_RESOLUTION_5MP_MED = "28_3";
    public static final String MULTI_SHOT_RESOLUTION_10MP_WIDE = "28_4";
    public static final String MULTI_SHOT_RESOLUTION_10MP_LINEAR = "28_11";
    public static final String MULTI_SHOT_RESOLUTION_8MP_WIDE = "28_6";
    public static final String MULTI_SHOT_RESOLUTION_12MP_MEDIUM = "28_8";
    public static final String MULTI_SHOT_RESOLUTION_12MP_NARROW = "28_9";
    public static final String MULTI_SHOT_RESOLUTION_12MP_LINEAR = "28_10";

    /**
     * Photo resolution keys under id 17, with the same suffix table as id 28. createKey("17", 11)
     * returns PHOTO_RESOLUTION_10MP_LINEAR.
     */
    public static final String PHOTO_RESOLUTION_12MP_WIDE = "17_0";
    public static final String PHOTO_RESOLUTION_7MP_WIDE = "17_1";
    public static final String PHOTO_RESOLUTION_7MP_MED = "17_2";
    public static final String PHOTO_RESOLUTION_5MP_MED = "17_3";
    public static final String PHOTO_RESOLUTION_10MP_WIDE = "17_4";
    public static final String PHOTO_RESOLUTION_10MP_LINEAR = "17_11";
    public static final String PHOTO_RESOLUTION_8MP_WIDE = "17_6";
    public static final String PHOTO_RESOLUTION_12MP_MEDIUM = "17_8";
    public static final String PHOTO_RESOLUTION_12MP_NARROW = "17_9";
    public static final String PHOTO_RESOLUTION_12MP_LINEAR = "17_10";

    /**
     * Video resolution keys under id 2 use suffixes 1, 2 and 4 to 13, plus 17. No constant uses 0,
     * 3, 14, 15 or 16, so createKey("2", 0) returns null. Within the 2.7K entries, the 4BY3 key is
     * 6 and the SUPERVIEW key is 5, the reverse of their declaration order.
     */
    public static final String VIDEO_RESOLUTION_4K = "2_1";
    public static final String VIDEO_RESOLUTION_4K_SUPERVIEW = "2_2";
    public static final String VIDEO_RESOLUTION_2_7K = "2_4";
    public static final String VIDEO_RESOLUTION_2_7K_4BY3 = "2_6";
    public static final String VIDEO_RESOLUTION_2_7K_SUPERVIEW = "2_5";
    public static final String VIDEO_RESOLUTION_1440 = "2_7";
    public static final String VIDEO_RESOLUTION_1080_SUPERVIEW = "2_8";
    public static final String VIDEO_RESOLUTION_1080 = "2_9";
    public static final String VIDEO_RESOLUTION_960 = "2_10";
    public static final String VIDEO_RESOLUTION_720_SUPERVIEW = "2_11";
    public static final String VIDEO_RESOLUTION_720 = "2_12";
    public static final String VIDEO_RESOLUTION_WVGA = "2_13";
    public static final String VIDEO_RESOLUTION_480 = "2_17";

    /**
     * Three off/on groups that differ only in id: 9 for video, 20 for photo and 33 for multi-shot,
     * each with 0 off and 1 on.
     */
    public static final String VIDEO_SPOT_METER_OFF = "9_0";
    public static final String VIDEO_SPOT_METER_ON = "9_1";

    public static final String PHOTO_SPOT_METER_OFF = "20_0";
    public static final String PHOTO_SPOT_METER_ON = "20_1";

    public static final String MULTI_SHOT_SPOT_METER_OFF = "33_0";
    public static final String MULTI_SHOT_SPOT_METER_ON = "33_1";

    /**
     * Auto power down keys under id 59. Never is 0, and 1, 2 and 3 minutes match their suffixes,
     * but 5 minutes is 4, 15 minutes is 6 and 30 minutes is 7. No constant uses "59_5", so
     * createKey("59", 5) returns null instead of a 5-minute key.
     */
    public static final String SETUP_AUTO_POWER_DOWN_NEVER = "59_0";
    public static final String SETUP_AUTO_POWER_DOWN_1_MIN = "59_1";
    public static final String SETUP_AUTO_POWER_DOWN_2_MIN = "59_2";
    public static final String SETUP_AUTO_POWER_DOWN_3_MIN = "59_3";
    public static final String SETUP_AUTO_POWER_DOWN_5_MIN = "59_4";
    public static final String SETUP_AUTO_POWER_DOWN_15_MIN = "59_6";
    public static final String SETUP_AUTO_POWER_DOWN_30_MIN = "59_7";

    /**
     * Beep volume keys under id 56: 100 percent is 0, 70 percent is 1 and off is 2, so off has the
     * largest suffix in this group.
     */
    public static final String SETUP_BEEP_VOLUME_100P = "56_0";
    public static final String SETUP_BEEP_VOLUME_70P = "56_1";
    public static final String SETUP_BEEP_VOLUME_OFF = "56_2";

    /**
     * A second beep volume group under id 87, where the suffix is the level itself: high 100,
     * medium 70, low 40, mute 0. Only these four values match, so createKey("87", 50) returns
     * null.
     */
    public static final String SETUP_BEEP_VOLUME_V2_HIGH = "87_100";
    public static final String SETUP_BEEP_VOLUME_V2_LOW = "87_40";
    public static final String SETUP_BEEP_VOLUME_V2_MEDIUM = "87_70";
    public static final String SETUP_BEEP_VOLUME_V2_MUTE = "87_0";

    /**
     * Default app mode keys under id 53: video 0, photo 1, multi-shot 2, time lapse 3, looping
     * video 5. No constant uses 4, so createKey("53", 4) returns null.
     */
    public static final String SETUP_DEFAULT_APP_MODE_MULTIMINUSSHOT = "53_2";
    public static final String SETUP_DEFAULT_APP_MODE_LOOPING_VIDEO = "53_5";
    public static final String SETUP_DEFAULT_APP_MODE_PHOTO = "53_1";
    public static final String SETUP_DEFAULT_APP_MODE_TIME_LAPSE = "53_3";
    public static final String SETUP_DEFAULT_APP_MODE_VIDEO = "53_0";

    /**
     * Default app mode keys under id 89 use suffixes 12 to 21 with 16 unused: video 12, time lapse
     * video 13, video plus photo 14, looping 15, photo 17, night photo 18, burst 19, time lapse
     * photo 20, night lapse 21. These suffixes bear no relation to the id 53 table above.
     */
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_LOOPING = "89_15";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_NIGHT_LAPSE_PHOTO = "89_21";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_BURST_PHOTO = "89_19";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_NIGHT_PHOTO = "89_18";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_PHOTO = "89_17";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_TIME_LAPSE_PHOTO = "89_20";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_TIME_LAPSE_VIDEO = "89_13";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_VIDEO = "89_12";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_VIDEO_PLUS_PHOTO = "89_14";

    /**
     * Dive sensitivity toggle under id 90, with 0 off and 1 on.
     */
    public static final String SETUP_DIVE_SENSITIVITY_OFF = "90_0";
    public static final String SETUP_DIVE_SENSITIVITY_ON = "90_1";

    /**
     * GPS toggle under id 83, with 0 off and 1 on.
     */
    public static final String SETUP_GPS_OFF = "83_0";
    public static final String SETUP_GPS_ON = "83_1";

    /**
     * Language keys under id 84, numbered 0 to 7 in declaration order. createKey("84", 8) returns
     * null.
     */
    public static final String SETUP_LANGUAGE_ENGLISH = "84_0";
    public static final String SETUP_LANGUAGE_CHINESE = "84_1";
    public static final String SETUP_LANGUAGE_GERMAN = "84_2";
    public static final String SETUP_LANGUAGE_ITALIAN = "84_3";
    public static final String SETUP_LANGUAGE_SPANISH = "84_4";
    public static final String SETUP_LANGUAGE_JAPANESE = "84_5";
    public static final String SETUP_LANGUAGE_FRENCH = "84_6";
    public static final String SETUP_LANGUAGE_KOREAN = "84_7";

    /**
     * LCD brightness keys under id 49: high 0, medium 1, low 2, and the ON entry at 100.
     * createKey("49", 3) returns null, since nothing lies between 2 and 100.
     */
    public static final String SETUP_LCD_BRIGHTNESS_HIGH = "49_0";
    public static final String SETUP_LCD_BRIGHTNESS_MEDIUM = "49_1";
    public static final String SETUP_LCD_BRIGHTNESS_LOW = "49_2";
    public static final String SETUP_LCD_BRIGHTNESS_ON = "49_100";

    /**
     * A second LCD brightness group under id 88, where the suffix is the percentage in steps of
     * 10, from 10 to 100. createKey("88", 55) and createKey("88", 0) both return null.
     */
    public static final String SETUP_LCD_BRIGHTNESS_V2_10P = "88_10";
    public static final String SETUP_LCD_BRIGHTNESS_V2_20P = "88_20";
    public static final String SETUP_LCD_BRIGHTNESS_V2_30P = "88_30";
    public static final String SETUP_LCD_BRIGHTNESS_V2_40P = "88_40";
    public static final String SETUP_LCD_BRIGHTNESS_V2_50P = "88_50";
    public static final String SETUP_LCD_BRIGHTNESS_V2_60P = "88_60";
    public static final String SETUP_LCD_BRIGHTNESS_V2_70P = "88_70";
    public static final String SETUP_LCD_BRIGHTNESS_V2_80P = "88_80";
    public static final String SETUP_LCD_BRIGHTNESS_V2_90P = "88_90";
    public static final String SETUP_LCD_BRIGHTNESS_V2_100P = "88_100";

    /**
     * LCD lock toggle under id 50, with 0 off and 1 on.
     */
    public static final String SETUP_LCD_LOCK_OFF = "50_0";
    public static final String SETUP_LCD_LOCK_ON = "50_1";

    /**
     * LCD toggle under id 72, with 0 off and 1 on.
     */
    public static final String SETUP_LCD_OFF = "72_0";
    public static final String SETUP_LCD_ON = "72_1";

    /**
     * LCD sleep keys under id 51: never is 0, and 1 to 3 minutes equal their suffixes.
     */
    public static final String SETUP_LCD_SLEEP_NEVER = "51_0";
    public static final String SETUP_LCD_SLEEP_1_MIN = "51_1";
    public static final String SETUP_LCD_SLEEP_2_MIN = "51_2";
    public static final String SETUP_LCD_SLEEP_3_MIN = "51_3";

    /**
     * LED keys under id 55. The suffix does not match the number in the name: SETUP_LED_2 is
     * "55_1" and SETUP_LED_4 is "55_2", with off at 0 and both at 3.
     */
    public static final String SETUP_LED_OFF = "55_0";
    public static final String SETUP_LED_2 = "55_1";
    public static final String SETUP_LED_4 = "55_2";
    public static final String SETUP_LED_BOTH = "55_3";

    /**
     * A second LED group under id 91: off 0, front off 1, on 2. On takes 2, not 1 as in the plain
     * off/on pairs.
     */
    public static final String SETUP_LED_V2_OFF = "91_0";
    public static final String SETUP_LED_V2_FRONT_OFF = "91_1";
    public static final String SETUP_LED_V2_ON = "91_2";

    /**
     * Local voice control toggle under id 86, with 0 off and 1 on.
     */
    public static final String SETUP_LOCAL_VOICE_CONTROL_OFF = "86_0";
    public static final String SETUP_LOCAL_VOICE_CONTROL_ON = "86_1";

    /**
     * Orientation keys under id 52: auto 0, up 1, down 2.
     */
    public static final String SETUP_ORIENTATION_AUTO = "52_0";
    public static final String SETUP_ORIENTATION_UP = "52_1";
    public static final String SETUP_ORIENTATION_DOWN = "52_2";

    /**
     * OSD toggle under id 58, with 0 off and 1 on.
     */
    public static final String SETUP_OSD_OFF = "58_0";
    public static final String SETUP_OSD_ON = "58_1";

    /**
     * Quick capture toggle under id 54, with 0 off and 1 on.
     */
    public static final String SETUP_QUICK_CAPTURE_OFF = "54_0";
    public static final String SETUP_QUICK_CAPTURE_ON = "54_1";

    /**
     * Stream bit rate keys under id 62, where the suffix is the rate in bits per second: 250 kbps
     * is 250000 and 2.4 Mbps is 2400000, well within int range. createKey("62", 250) therefore
     * returns null, and the caller must pass the full bit count.
     */
    public static final String SETUP_STREAM_BIT_RATE_250_KBPS = "62_250000";
    public static final String SETUP_STREAM_BIT_RATE_400_KBPS = "62_400000";
    public static final String SETUP_STREAM_BIT_RATE_600_KBPS = "62_600000";
    public static final String SETUP_STREAM_BIT_RATE_700_KBPS = "62_700000";
    public static final String SETUP_STREAM_BIT_RATE_800_KBPS = "62_800000";
    public static final String SETUP_STREAM_BIT_RATE_1_MBPS = "62_1000000";
    public static final String SETUP_STREAM_BIT_RATE_1_2_MBPS = "62_1200000";
    public static final String SETUP_STREAM_BIT_RATE_1_6_MBPS = "62_1600000";
    public static final String SETUP_STREAM_BIT_RATE_2_MBPS = "62_2000000";
    public static final String SETUP_STREAM_BIT_RATE_2_4_MBPS = "62_2400000";

    /**
     * Stream GOP size keys under id 60. The suffix equals the size (3, 4, 8, 15, 30), and 0 stands
     * for the default entry.
     */
    public static final String SETUP_STREAM_GOP_SIZE_DEFAULT = "60_0";
    public static final String SETUP_STREAM_GOP_SIZE_3 = "60_3";
    public static final String SETUP_STREAM_GOP_SIZE_4 = "60_4";
    public static final String SETUP_STREAM_GOP_SIZE_8 = "60_8";
    public static final String SETUP_STREAM_GOP_SIZE_15 = "60_15";
    public static final String SETUP_STREAM_GOP_SIZE_30 = "60_30";

    /**
     * Stream IDR interval keys under id 61. The suffix equals the interval (1, 2, 4), 0 is the
     * default entry, and createKey("61", 3) returns null.
     */
    public static final String SETUP_STREAM_IDR_INTERVAL_DEFAULT = "61_0";
    public static final String SETUP_STREAM_IDR_INTERVAL_1 = "61_1";
    public static final String SETUP_STREAM_IDR_INTERVAL_2 = "61_2";
    public static final String SETUP_STREAM_IDR_INTERVAL_4 = "61_4";

    /**
     * Stream window size keys under id 64: 0 is the default, 1 to 3 are the 240 variants (full,
     * 3BY4, 1BY2) and 4 to 6 are the 480 variants in the same order. So the 480 suffix is the
     * matching 240 suffix plus 3.
     */
    public static final String SETUP_STREAM_WINDOW_SIZE_DEFAULT = "64_0";
    public static final String SETUP_STREAM_WINDOW_SIZE_240 = "64_1";
    public static final String SETUP_STREAM_WINDOW_SIZE_240_3BY4_SUBSAMPLE = "64_2";
    public static final String SETUP_STREAM_WINDOW_SIZE_240_1BY2_SUBSAMPLE = "64_3";
    public static final String SETUP_STREAM_WINDOW_SIZE_480 = "64_4";
    public static final String SETUP_STREAM_WINDOW_SIZE_480_3BY4_SUBSAMPLE = "64_5";
    public static final String SETUP_STREAM_WINDOW_SIZE_480_1BY2_SUBSAMPLE = "64_6";

    /**
     * Video format keys under id 57, with NTSC at 0 and PAL at 1.
     */
    public static final String SETUP_VIDEO_FORMAT_NTSC = "57_0";
    public static final String SETUP_VIDEO_FORMAT_PAL = "57_1";

    /**
     * Voice control language keys under id 85, numbered 0 to 9 in declaration order. These ids and
     * suffixes are separate from the id 84 language group, where Chinese is 1 rather than 8.
     */
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_US = "85_0";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_UK = "85_1";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_AUS = "85_2";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_GERMAN = "85_3";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_FRENCH = "85_4";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_ITALIAN = "85_5";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_SPANISH = "85_6";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_SPANISH_MINUS_NA = "85_7";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_CHINESE = "85_8";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE_JAPANESE = "85_9";

    /**
     * Wireless mode keys under id 63: off 0, app 1, RC 2, smart 4. No constant uses "63_3", so
     * createKey("63", 3) returns null.
     */
    public static final String SETUP_WIRELESS_MODE_OFF = "63_0";
    public static final String SETUP_WIRELESS_MODE_APP = "63_1";
    public static final String SETUP_WIRELESS_MODE_RC = "63_2";
    public static final String SETUP_WIRELESS_MODE_SMART = "63_4";

    /**
     * Video time lapse keys under id 5, indexed 0 to 6 for 0.5, 1, 2, 5, 10, 30 and 60 seconds.
     * This differs from the multi-shot time lapse group under id 30, where the suffix is the
     * seconds: createKey("5", 5) gives 30 seconds here, while createKey("30", 5) gives 5 seconds.
     */
    public static final String VIDEO_TIMELAPSE_RATE_0_5_SECONDS = "5_0";
    public static final String VIDEO_TIMELAPSE_RATE_1_SECOND = "5_1";
    public static final String VIDEO_TIMELAPSE_RATE_2_SECONDS = "5_2";
    public static final String VIDEO_TIMELAPSE_RATE_5_SECONDS = "5_3";
    public static final String VIDEO_TIMELAPSE_RATE_10_SECONDS = "5_4";
    public static final String VIDEO_TIMELAPSE_RATE_30_SECONDS = "5_5";
    public static final String VIDEO_TIMELAPSE_RATE_60_SECONDS = "5_6";

    /**
     * Video frame rate keys under id 3, indexed 0 to 12 from 240 down to 12.5 fps. The suffix is a
     * position, so createKey("3", 60) returns null; the 60 fps key is reached with value 5.
     */
    public static final String VIDEO_FPS_240 = "3_0";
    public static final String VIDEO_FPS_120 = "3_1";
    public static final String VIDEO_FPS_100 = "3_2";
    public static final String VIDEO_FPS_90 = "3_3";
    public static final String VIDEO_FPS_80 = "3_4";
    public static final String VIDEO_FPS_60 = "3_5";
    public static final String VIDEO_FPS_50 = "3_6";
    public static final String VIDEO_FPS_48 = "3_7";
    public static final String VIDEO_FPS_30 = "3_8";
    public static final String VIDEO_FPS_25 = "3_9";
    public static final String VIDEO_FPS_24 = "3_10";
    public static final String VIDEO_FPS_15 = "3_11";
    public static final String VIDEO_FPS_12_5 = "3_12";

    /**
     * Builds the option key from a setting id and an option value; returns null when the key is not a known option.
     */
    public static String createKey(String id, @Value int value) {
        // The key is built by string concatenation, so the value appears in plain decimal with no
        // padding and a leading minus for negatives, and a null id becomes the text "null".
        // Neither form matches any case, so createKey(null, 0) and createKey("80", -1) return null
        // rather than throwing. The id must be the exact digits before the underscore: "080" or "
        // 80" build keys that match nothing, as do ids no group uses, such as "40".
        String key = id + "_" + value;
        // A string switch compares by content, first by hash code and then by equals. Every label
        // is one of the constants above, which is allowed because each is a compile-time constant
        // string. Two labels with the same text would not compile, so a new constant that repeats
        // an existing key cannot also get a case. A new constant is only reachable through
        // createKey once its case is added here; until then, its key returns null.
        switch (key) {
            // Each case returns the constant instead of the freshly built key. Both hold the same
            // text, but the constant is an interned literal, so a caller comparing the result by
            // reference with a constant gets a match, which the concatenated key would not give.
            case AUDIO_OPTION_AUTO:
                return AUDIO_OPTION_AUTO;
            case AUDIO_OPTION_STEREO_ONLY:
                return AUDIO_OPTION_STEREO_ONLY;
            case AUDIO_OPTION_WIND_ONLY:
                return AUDIO_OPTION_WIND_ONLY;
            case AUDIO_PROTUNE_OPTION_HIGH:
                return AUDIO_PROTUNE_OPTION_HIGH;
            case AUDIO_PROTUNE_OPTION_LOW:
                return AUDIO_PROTUNE_OPTION_LOW;
            case AUDIO_PROTUNE_OPTION_MID:
                return AUDIO_PROTUNE_OPTION_MID;
            case AUDIO_PROTUNE_OPTION_OFF:
                return AUDIO_PROTUNE_OPTION_OFF;
            // Id 18 matches here only with values 0, 1, 2 and 4. createKey("18", 3) builds "18_3",
            // finds no case and falls through to default.
            case PHOTO_CONTINUOUS_RATE_3_FRAMES_SECOND:
                return PHOTO_CONTINUOUS_RATE_3_FRAMES_SECOND;
            case PHOTO_CONTINUOUS_RATE_4_FRAMES_SECOND:
                return PHOTO_CONTINUOUS_RATE_4_FRAMES_SECOND;
            case PHOTO_CONTINUOUS_RATE_5_FRAMES_SECOND:
                return PHOTO_CONTINUOUS_RATE_5_FRAMES_SECOND;
            case PHOTO_CONTINUOUS_RATE_10_FRAMES_SECOND:
                return PHOTO_CONTINUOUS_RATE_10_FRAMES_SECOND;
            case PHOTO_CURRENT_SUB_MODE_CONTINUOUS:
                return PHOTO_CURRENT_SUB_MODE_CONTINUOUS;
            case PHOTO_CURRENT_SUB_MODE_NIGHT:
                return PHOTO_CURRENT_SUB_MODE_NIGHT;
            case PHOTO_CURRENT_SUB_MODE_SINGLE:
                return PHOTO_CURRENT_SUB_MODE_SINGLE;
            case PHOTO_DEFAULT_SUB_MODE_CONTINUOUS:
                return PHOTO_DEFAULT_SUB_MODE_CONTINUOUS;
            case PHOTO_DEFAULT_SUB_MODE_NIGHT:
                return PHOTO_DEFAULT_SUB_MODE_NIGHT;
            case PHOTO_DEFAULT_SUB_MODE_SINGLE:
                return PHOTO_DEFAULT_SUB_MODE_SINGLE;
            case MULTI_SHOT_BURST_RATE_3_PHOTOS_1_SECOND:
                return MULTI_SHOT_BURST_RATE_3_PHOTOS_1_SECOND;
            case MULTI_SHOT_BURST_RATE_5_PHOTOS_1_SECOND:
                return MULTI_SHOT_BURST_RATE_5_PHOTOS_1_SECOND;
            case MULTI_SHOT_BURST_RATE_10_PHOTOS_1_SECOND:
                return MULTI_SHOT_BURST_RATE_10_PHOTOS_1_SECOND;
            case MULTI_SHOT_BURST_RATE_10_PHOTOS_2_SECONDS:
                return MULTI_SHOT_BURST_RATE_10_PHOTOS_2_SECONDS;
            case MULTI_SHOT_BURST_RATE_10_PHOTOS_3_SECONDS:
                return MULTI_SHOT_BURST_RATE_10_PHOTOS_3_SECONDS;
            case MULTI_SHOT_BURST_RATE_30_PHOTOS_1_SECOND:
                return MULTI_SHOT_BURST_RATE_30_PHOTOS_1_SECOND;
            case MULTI_SHOT_BURST_RATE_30_PHOTOS_2_SECONDS:
                return MULTI_SHOT_BURST_RATE_30_PHOTOS_2_SECONDS;
            case MULTI_SHOT_BURST_RATE_30_PHOTOS_3_SECONDS:
                return MULTI_SHOT_BURST_RATE_30_PHOTOS_3_SECONDS;
            case MULTI_SHOT_BURST_RATE_30_PHOTOS_6_SECONDS:
                return MULTI_SHOT_BURST_RATE_30_PHOTOS_6_SECONDS;
            case MULTI_SHOT_CURRENT_SUB_MODE_BURST:
                return MULTI_SHOT_CURRENT_SUB_MODE_BURST;
            case MULTI_SHOT_CURRENT_SUB_MODE_TIME_LAPSE:
                return MULTI_SHOT_CURRENT_SUB_MODE_TIME_LAPSE;
            case MULTI_SHOT_CURRENT_SUB_MODE_NIGHT_LAPSE:
                return MULTI_SHOT_CURRENT_SUB_MODE_NIGHT_LAPSE;
            case MULTI_SHOT_DEFAULT_SUB_MODE_BURST:
                return MULTI_SHOT_DEFAULT_SUB_MODE_BURST;
            case MULTI_SHOT_DEFAULT_SUB_MODE_TIME_LAPSE:
                return MULTI_SHOT_DEFAULT_SUB_MODE_TIME_LAPSE;
            case MULTI_SHOT_DEFAULT_SUB_MODE_NIGHT_LAPSE:
                return MULTI_SHOT_DEFAULT_SUB_MODE_NIGHT_LAPSE;
            // Id 30 matches only with values 0, 1, 2, 5, 10, 30 and 60; createKey("30", 3) returns
            // null.
            case MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_0_5_SEC:
                return MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_0_5_SEC;
            case MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_1_SEC:
                return MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_1_SEC;
            case MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_2_SEC:
                return MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_2_SEC;
            case MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_5_SEC:
                return MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_5_SEC;
            case MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_10_SEC:
                return MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_10_SEC;
            case MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_30_SEC:
                return MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_30_SEC;
            case MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_60_SEC:
                return MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_60_SEC;
            case VIDEO_CURRENT_SUB_MODE_LOOPING:
                return VIDEO_CURRENT_SUB_MODE_LOOPING;
            case VIDEO_CURRENT_SUB_MODE_TIME_LAPSE_VIDEO:
                return VIDEO_CURRENT_SUB_MODE_TIME_LAPSE_VIDEO;
            case VIDEO_CURRENT_SUB_MODE_VIDEO:
                return VIDEO_CURRENT_SUB_MODE_VIDEO;
            case VIDEO_CURRENT_SUB_MODE_VIDEO_PLUS_PHOTO:
                return VIDEO_CURRENT_SUB_MODE_VIDEO_PLUS_PHOTO;
            case VIDEO_DEFAULT_SUB_MODE_LOOPING:
                return VIDEO_DEFAULT_SUB_MODE_LOOPING;
            case VIDEO_DEFAULT_SUB_MODE_TIME_LAPSE_VIDEO:
                return VIDEO_DEFAULT_SUB_MODE_TIME_LAPSE_VIDEO;
            case VIDEO_DEFAULT_SUB_MODE_VIDEO:
                return VIDEO_DEFAULT_SUB_MODE_VIDEO;
            case VIDEO_DEFAULT_SUB_MODE_VIDEO_PLUS_PHOTO:
                return VIDEO_DEFAULT_SUB_MODE_VIDEO_PLUS_PHOTO;
            case VIDEO_EIS_OFF:
                return VIDEO_EIS_OFF;
            case VIDEO_EIS_ON:
                return VIDEO_EIS_ON;
            // createKey("73", 24) reaches the last exposure case and returns
            // VIDEO_EXPOSURE_TIME_1_1920, while 25 and above return null.
            case VIDEO_EXPOSURE_TIME_AUTO:
                return VIDEO_EXPOSURE_TIME_AUTO;
            case VIDEO_EXPOSURE_TIME_1_12_5:
                return VIDEO_EXPOSURE_TIME_1_12_5;
            case VIDEO_EXPOSURE_TIME_1_15:
                return VIDEO_EXPOSURE_TIME_1_15;
            case VIDEO_EXPOSURE_TIME_1_24:
                return VIDEO_EXPOSURE_TIME_1_24;
            case VIDEO_EXPOSURE_TIME_1_25:
                return VIDEO_EXPOSURE_TIME_1_25;
            case VIDEO_EXPOSURE_TIME_1_30:
                return VIDEO_EXPOSURE_TIME_1_30;
            case VIDEO_EXPOSURE_TIME_1_48:
                return VIDEO_EXPOSURE_TIME_1_48;
            case VIDEO_EXPOSURE_TIME_1_50:
                return VIDEO_EXPOSURE_TIME_1_50;
            case VIDEO_EXPOSURE_TIME_1_60:
                return VIDEO_EXPOSURE_TIME_1_60;
            case VIDEO_EXPOSURE_TIME_1_80:
                return VIDEO_EXPOSURE_TIME_1_80;
            case VIDEO_EXPOSURE_TIME_1_90:
                return VIDEO_EXPOSURE_TIME_1_90;
            case VIDEO_EXPOSURE_TIME_1_96:
                return VIDEO_EXPOSURE_TIME_1_96;
            case VIDEO_EXPOSURE_TIME_1_100:
                return VIDEO_EXPOSURE_TIME_1_100;
            case VIDEO_EXPOSURE_TIME_1_120:
                return VIDEO_EXPOSURE_TIME_1_120;
            case VIDEO_EXPOSURE_TIME_1_160:
                return VIDEO_EXPOSURE_TIME_1_160;
            case VIDEO_EXPOSURE_TIME_1_180:
                return VIDEO_EXPOSURE_TIME_1_180;
            case VIDEO_EXPOSURE_TIME_1_192:
                return VIDEO_EXPOSURE_TIME_1_192;
            case VIDEO_EXPOSURE_TIME_1_200:
                return VIDEO_EXPOSURE_TIME_1_200;
            case VIDEO_EXPOSURE_TIME_1_240:
                return VIDEO_EXPOSURE_TIME_1_240;
            case VIDEO_EXPOSURE_TIME_1_320:
                return VIDEO_EXPOSURE_TIME_1_320;
            case VIDEO_EXPOSURE_TIME_1_360:
                return VIDEO_EXPOSURE_TIME_1_360;
            case VIDEO_EXPOSURE_TIME_1_400:
                return VIDEO_EXPOSURE_TIME_1_400;
            case VIDEO_EXPOSURE_TIME_1_480:
                return VIDEO_EXPOSURE_TIME_1_480;
            case VIDEO_EXPOSURE_TIME_1_960:
                return VIDEO_EXPOSURE_TIME_1_960;
            case VIDEO_EXPOSURE_TIME_1_1920:
                return VIDEO_EXPOSURE_TIME_1_1920;
            case MULTI_SHOT_EXPOSURE_TIME_AUTO:
                return MULTI_SHOT_EXPOSURE_TIME_AUTO;
            case MULTI_SHOT_EXPOSURE_TIME_2_SECONDS:
                return MULTI_SHOT_EXPOSURE_TIME_2_SECONDS;
            case MULTI_SHOT_EXPOSURE_TIME_5_SECONDS:
                return MULTI_SHOT_EXPOSURE_TIME_5_SECONDS;
            case MULTI_SHOT_EXPOSURE_TIME_10_SECONDS:
                return MULTI_SHOT_EXPOSURE_TIME_10_SECONDS;
            case MULTI_SHOT_EXPOSURE_TIME_15_SECONDS:
                return MULTI_SHOT_EXPOSURE_TIME_15_SECONDS;
            case MULTI_SHOT_EXPOSURE_TIME_20_SECONDS:
                return MULTI_SHOT_EXPOSURE_TIME_20_SECONDS;
            case MULTI_SHOT_EXPOSURE_TIME_30_SECONDS:
                return MULTI_SHOT_EXPOSURE_TIME_30_SECONDS;
            case PHOTO_EXPOSURE_TIME_AUTO:
                return PHOTO_EXPOSURE_TIME_AUTO;
            case PHOTO_EXPOSURE_TIME_2_SECONDS:
                return PHOTO_EXPOSURE_TIME_2_SECONDS;
            case PHOTO_EXPOSURE_TIME_5_SECONDS:
                return PHOTO_EXPOSURE_TIME_5_SECONDS;
            case PHOTO_EXPOSURE_TIME_10_SECONDS:
                return PHOTO_EXPOSURE_TIME_10_SECONDS;
            case PHOTO_EXPOSURE_TIME_15_SECONDS:
                return PHOTO_EXPOSURE_TIME_15_SECONDS;
            case PHOTO_EXPOSURE_TIME_20_SECONDS:
                return PHOTO_EXPOSURE_TIME_20_SECONDS;
            case PHOTO_EXPOSURE_TIME_30_SECONDS:
                return PHOTO_EXPOSURE_TIME_30_SECONDS;
            // createKey("32", 3601) returns the auto night lapse key, and 3602 returns null. The
            // value prints in full decimal, so these four-digit suffixes match as written.
            case MULTI_SHOT_NIGHTLAPSE_RATE_CONTINUOUS:
                return MULTI_SHOT_NIGHTLAPSE_RATE_CONTINUOUS;
            case MULTI_SHOT_NIGHTLAPSE_RATE_4_SECONDS:
                return MULTI_SHOT_NIGHTLAPSE_RATE_4_SECONDS;
            case MULTI_SHOT_NIGHTLAPSE_RATE_5_SECONDS:
                return MULTI_SHOT_NIGHTLAPSE_RATE_5_SECONDS;
            case MULTI_SHOT_NIGHTLAPSE_RATE_10_SECONDS:
                return MULTI_SHOT_NIGHTLAPSE_RATE_10_SECONDS;
            case MULTI_SHOT_NIGHTLAPSE_RATE_15_SECONDS:
                return MULTI_SHOT_NIGHTLAPSE_RATE_15_SECONDS;
            case MULTI_SHOT_NIGHTLAPSE_RATE_20_SECONDS:
                return MULTI_SHOT_NIGHTLAPSE_RATE_20_SECONDS;
            case MULTI_SHOT_NIGHTLAPSE_RATE_30_SECONDS:
                return MULTI_SHOT_NIGHTLAPSE_RATE_30_SECONDS;
            case MULTI_SHOT_NIGHTLAPSE_RATE_1_MINUTE:
                return MULTI_SHOT_NIGHTLAPSE_RATE_1_MINUTE;
            case MULTI_SHOT_NIGHTLAPSE_RATE_2_MINUTES:
                return MULTI_SHOT_NIGHTLAPSE_RATE_2_MINUTES;
            case MULTI_SHOT_NIGHTLAPSE_RATE_5_MINUTES:
                return MULTI_SHOT_NIGHTLAPSE_RATE_5_MINUTES;
            case MULTI_SHOT_NIGHTLAPSE_RATE_30_MINUTES:
                return MULTI_SHOT_NIGHTLAPSE_RATE_30_MINUTES;
            case MULTI_SHOT_NIGHTLAPSE_RATE_60_MINUTES:
                return MULTI_SHOT_NIGHTLAPSE_RATE_60_MINUTES;
            case MULTI_SHOT_NIGHTLAPSE_RATE_AUTO:
                return MULTI_SHOT_NIGHTLAPSE_RATE_AUTO;
            case VIDEO_FOV_WIDE:
                return VIDEO_FOV_WIDE;
            case VIDEO_FOV_MEDIUM:
                return VIDEO_FOV_MEDIUM;
            case VIDEO_FOV_NARROW:
                return VIDEO_FOV_NARROW;
            case VIDEO_FOV_SUPERVIEW:
                return VIDEO_FOV_SUPERVIEW;
            case VIDEO_FOV_LINEAR:
                return VIDEO_FOV_LINEAR;
            case VIDEO_LOOPING_MAX:
                return VIDEO_LOOPING_MAX;
            case VIDEO_LOOPING_5_MINUTES:
                return VIDEO_LOOPING_5_MINUTES;
            case VIDEO_LOOPING_20_MINUTES:
                return VIDEO_LOOPING_20_MINUTES;
            case VIDEO_LOOPING_60_MINUTES:
                return VIDEO_LOOPING_60_MINUTES;
            case VIDEO_LOOPING_120_MINUTES:
                return VIDEO_LOOPING_120_MINUTES;
            case VIDEO_LOW_LIGHT_OFF:
                return VIDEO_LOW_LIGHT_OFF;
            case VIDEO_LOW_LIGHT_ON:
                return VIDEO_LOW_LIGHT_ON;
            case MULTI_SHOT_PROTUNE_COLOR_GOPRO_COLOR:
                return MULTI_SHOT_PROTUNE_COLOR_GOPRO_COLOR;
            case MULTI_SHOT_PROTUNE_COLOR_FLAT:
                return MULTI_SHOT_PROTUNE_COLOR_FLAT;
            case PHOTO_PROTUNE_COLOR_GOPRO_COLOR:
                return PHOTO_PROTUNE_COLOR_GOPRO_COLOR;
            case PHOTO_PROTUNE_COLOR_FLAT:
                return PHOTO_PROTUNE_COLOR_FLAT;
            case VIDEO_PROTUNE_COLOR_GOPRO_COLOR:
                return VIDEO_PROTUNE_COLOR_GOPRO_COLOR;
            case VIDEO_PROTUNE_COLOR_FLAT:
                return VIDEO_PROTUNE_COLOR_FLAT;
            case MULTI_SHOT_PROTUNE_EV_2_0:
                return MULTI_SHOT_PROTUNE_EV_2_0;
            case MULTI_SHOT_PROTUNE_EV_1_5:
                return MULTI_SHOT_PROTUNE_EV_1_5;
            case MULTI_SHOT_PROTUNE_EV_1_0:
                return MULTI_SHOT_PROTUNE_EV_1_0;
            case MULTI_SHOT_PROTUNE_EV_0_5:
                return MULTI_SHOT_PROTUNE_EV_0_5;
            case MULTI_SHOT_PROTUNE_EV_0_0:
                return MULTI_SHOT_PROTUNE_EV_0_0;
            case MULTI_SHOT_PROTUNE_EV_MINUS0_5:
                return MULTI_SHOT_PROTUNE_EV_MINUS0_5;
            case MULTI_SHOT_PROTUNE_EV_MINUS1_0:
                return MULTI_SHOT_PROTUNE_EV_MINUS1_0;
            case MULTI_SHOT_PROTUNE_EV_MINUS1_5:
                return MULTI_SHOT_PROTUNE_EV_MINUS1_5;
            case MULTI_SHOT_PROTUNE_EV_MINUS2_0:
                return MULTI_SHOT_PROTUNE_EV_MINUS2_0;
            case PHOTO_PROTUNE_EV_2_0:
                return PHOTO_PROTUNE_EV_2_0;
            case PHOTO_PROTUNE_EV_1_5:
                return PHOTO_PROTUNE_EV_1_5;
            case PHOTO_PROTUNE_EV_1_0:
                return PHOTO_PROTUNE_EV_1_0;
            case PHOTO_PROTUNE_EV_0_5:
                return PHOTO_PROTUNE_EV_0_5;
            case PHOTO_PROTUNE_EV_0_0:
                return PHOTO_PROTUNE_EV_0_0;
            case PHOTO_PROTUNE_EV_MINUS0_5:
                return PHOTO_PROTUNE_EV_MINUS0_5;
            case PHOTO_PROTUNE_EV_MINUS1_0:
                return PHOTO_PROTUNE_EV_MINUS1_0;
            case PHOTO_PROTUNE_EV_MINUS1_5:
                return PHOTO_PROTUNE_EV_MINUS1_5;
            case PHOTO_PROTUNE_EV_MINUS2_0:
                return PHOTO_PROTUNE_EV_MINUS2_0;
            case VIDEO_PROTUNE_EV_2_0:
                return VIDEO_PROTUNE_EV_2_0;
            case VIDEO_PROTUNE_EV_1_5:
                return VIDEO_PROTUNE_EV_1_5;
            case VIDEO_PROTUNE_EV_1_0:
                return VIDEO_PROTUNE_EV_1_0;
            case VIDEO_PROTUNE_EV_0_5:
                return VIDEO_PROTUNE_EV_0_5;
            case VIDEO_PROTUNE_EV_0_0:
                return VIDEO_PROTUNE_EV_0_0;
            case VIDEO_PROTUNE_EV_MINUS0_5:
                return VIDEO_PROTUNE_EV_MINUS0_5;
            case VIDEO_PROTUNE_EV_MINUS1_0:
                return VIDEO_PROTUNE_EV_MINUS1_0;
            case VIDEO_PROTUNE_EV_MINUS1_5:
                return VIDEO_PROTUNE_EV_MINUS1_5;
            case VIDEO_PROTUNE_EV_MINUS2_0:
                return VIDEO_PROTUNE_EV_MINUS2_0;
            case MULTI_SHOT_PROTUNE_ISO_800:
                return MULTI_SHOT_PROTUNE_ISO_800;
            case MULTI_SHOT_PROTUNE_ISO_400:
                return MULTI_SHOT_PROTUNE_ISO_400;
            case MULTI_SHOT_PROTUNE_ISO_200:
                return MULTI_SHOT_PROTUNE_ISO_200;
            case MULTI_SHOT_PROTUNE_ISO_100:
                return MULTI_SHOT_PROTUNE_ISO_100;
            case MULTI_SHOT_PROTUNE_ISO_1600:
                return MULTI_SHOT_PROTUNE_ISO_1600;
            case PHOTO_PROTUNE_ISO_800:
                return PHOTO_PROTUNE_ISO_800;
            case PHOTO_PROTUNE_ISO_400:
                return PHOTO_PROTUNE_ISO_400;
            case PHOTO_PROTUNE_ISO_200:
                return PHOTO_PROTUNE_ISO_200;
            case PHOTO_PROTUNE_ISO_100:
                return PHOTO_PROTUNE_ISO_100;
            case PHOTO_PROTUNE_ISO_1600:
                return PHOTO_PROTUNE_ISO_1600;
            // Video ISO cases follow the declaration order, not the suffix order. createKey("13",
            // 6) builds "13_6", finds no case and returns null.
            case VIDEO_PROTUNE_ISO_6400:
                return VIDEO_PROTUNE_ISO_6400;
            case VIDEO_PROTUNE_ISO_3200:
                return VIDEO_PROTUNE_ISO_3200;
            case VIDEO_PROTUNE_ISO_1200:
                return VIDEO_PROTUNE_ISO_1200;
            case VIDEO_PROTUNE_ISO_800:
                return VIDEO_PROTUNE_ISO_800;
            case VIDEO_PROTUNE_ISO_400:
                return VIDEO_PROTUNE_ISO_400;
            case VIDEO_PROTUNE_ISO_1600:
                return VIDEO_PROTUNE_ISO_1600;
            case VIDEO_PROTUNE_ISO_200:
                return VIDEO_PROTUNE_ISO_200;
            case VIDEO_PROTUNE_ISO_100:
                return VIDEO_PROTUNE_ISO_100;
            case MULTI_SHOT_PROTUNE_ISO_MIN_800:
                return MULTI_SHOT_PROTUNE_ISO_MIN_800;
            case MULTI_SHOT_PROTUNE_ISO_MIN_400:
                return MULTI_SHOT_PROTUNE_ISO_MIN_400;
            case MULTI_SHOT_PROTUNE_ISO_MIN_200:
                return MULTI_SHOT_PROTUNE_ISO_MIN_200;
            case MULTI_SHOT_PROTUNE_ISO_MIN_100:
                return MULTI_SHOT_PROTUNE_ISO_MIN_100;
            case MULTI_SHOT_PROTUNE_ISO_MIN_1600:
                return MULTI_SHOT_PROTUNE_ISO_MIN_1600;
            case PHOTO_PROTUNE_ISO_MIN_800:
                return PHOTO_PROTUNE_ISO_MIN_800;
            case PHOTO_PROTUNE_ISO_MIN_400:
                return PHOTO_PROTUNE_ISO_MIN_400;
            case PHOTO_PROTUNE_ISO_MIN_200:
                return PHOTO_PROTUNE_ISO_MIN_200;
            case PHOTO_PROTUNE_ISO_MIN_100:
                return PHOTO_PROTUNE_ISO_MIN_100;
            case PHOTO_PROTUNE_ISO_MIN_1600:
                return PHOTO_PROTUNE_ISO_MIN_1600;
            case VIDEO_PROTUNE_ISO_MODE_MAX:
                return VIDEO_PROTUNE_ISO_MODE_MAX;
            case VIDEO_PROTUNE_ISO_MODE_LOCK:
                return VIDEO_PROTUNE_ISO_MODE_LOCK;
            case MULTI_SHOT_PROTUNE_OFF:
                return MULTI_SHOT_PROTUNE_OFF;
            case MULTI_SHOT_PROTUNE_ON:
                return MULTI_SHOT_PROTUNE_ON;
            case PHOTO_PROTUNE_OFF:
                return PHOTO_PROTUNE_OFF;
            case PHOTO_PROTUNE_ON:
                return PHOTO_PROTUNE_ON;
            case VIDEO_PROTUNE_OFF:
                return VIDEO_PROTUNE_OFF;
            case VIDEO_PROTUNE_ON:
                return VIDEO_PROTUNE_ON;
            case PHOTO_SINGLE_RAW_OFF:
                return PHOTO_SINGLE_RAW_OFF;
            case PHOTO_SINGLE_RAW_ON:
                return PHOTO_SINGLE_RAW_ON;
            case PHOTO_SINGLE_WDR_OFF:
                return PHOTO_SINGLE_WDR_OFF;
            case PHOTO_SINGLE_WDR_ON:
                return PHOTO_SINGLE_WDR_ON;
            case MULTI_SHOT_PROTUNE_SHARPNESS_HIGH:
                return MULTI_SHOT_PROTUNE_SHARPNESS_HIGH;
            case MULTI_SHOT_PROTUNE_SHARPNESS_MEDIUM:
                return MULTI_SHOT_PROTUNE_SHARPNESS_MEDIUM;
            case MULTI_SHOT_PROTUNE_SHARPNESS_LOW:
                return MULTI_SHOT_PROTUNE_SHARPNESS_LOW;
            case PHOTO_PROTUNE_SHARPNESS_HIGH:
                return PHOTO_PROTUNE_SHARPNESS_HIGH;
            case PHOTO_PROTUNE_SHARPNESS_MEDIUM:
                return PHOTO_PROTUNE_SHARPNESS_MEDIUM;
            case PHOTO_PROTUNE_SHARPNESS_LOW:
                return PHOTO_PROTUNE_SHARPNESS_LOW;
            case VIDEO_PROTUNE_SHARPNESS_HIGH:
                return VIDEO_PROTUNE_SHARPNESS_HIGH;
            case VIDEO_PROTUNE_SHARPNESS_MEDIUM:
                return VIDEO_PROTUNE_SHARPNESS_MEDIUM;
            case VIDEO_PROTUNE_SHARPNESS_LOW:
                return VIDEO_PROTUNE_SHARPNESS_LOW;
            case VIDEO_PROTUNE_SHARPNESS_OFF:
                return VIDEO_PROTUNE_SHARPNESS_OFF;
            case VIDEO_PROTUNE_SHARPNESS_ON:
                return VIDEO_PROTUNE_SHARPNESS_ON;
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE_AUTO:
                return MULTI_SHOT_PROTUNE_WHITE_BALANCE_AUTO;
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE_3000K:
                return MULTI_SHOT_PROTUNE_WHITE_BALANCE_3000K;
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE_5500K:
                return MULTI_SHOT_PROTUNE_WHITE_BALANCE_5500K;
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE_6500K:
                return MULTI_SHOT_PROTUNE_WHITE_BALANCE_6500K;
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE_NATIVE:
                return MULTI_SHOT_PROTUNE_WHITE_BALANCE_NATIVE;
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE_4000K:
                return MULTI_SHOT_PROTUNE_WHITE_BALANCE_4000K;
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE_4800K:
                return MULTI_SHOT_PROTUNE_WHITE_BALANCE_4800K;
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE_6000K:
                return MULTI_SHOT_PROTUNE_WHITE_BALANCE_6000K;
            case PHOTO_PROTUNE_WHITE_BALANCE_AUTO:
                return PHOTO_PROTUNE_WHITE_BALANCE_AUTO;
            case PHOTO_PROTUNE_WHITE_BALANCE_3000K:
                return PHOTO_PROTUNE_WHITE_BALANCE_3000K;
            case PHOTO_PROTUNE_WHITE_BALANCE_5500K:
                return PHOTO_PROTUNE_WHITE_BALANCE_5500K;
            case PHOTO_PROTUNE_WHITE_BALANCE_6500K:
                return PHOTO_PROTUNE_WHITE_BALANCE_6500K;
            case PHOTO_PROTUNE_WHITE_BALANCE_NATIVE:
                return PHOTO_PROTUNE_WHITE_BALANCE_NATIVE;
            case PHOTO_PROTUNE_WHITE_BALANCE_4000K:
                return PHOTO_PROTUNE_WHITE_BALANCE_4000K;
            case PHOTO_PROTUNE_WHITE_BALANCE_4800K:
                return PHOTO_PROTUNE_WHITE_BALANCE_4800K;
            case PHOTO_PROTUNE_WHITE_BALANCE_6000K:
                return PHOTO_PROTUNE_WHITE_BALANCE_6000K;
            case VIDEO_PROTUNE_WHITE_BALANCE_AUTO:
                return VIDEO_PROTUNE_WHITE_BALANCE_AUTO;
            case VIDEO_PROTUNE_WHITE_BALANCE_3000K:
                return VIDEO_PROTUNE_WHITE_BALANCE_3000K;
            case VIDEO_PROTUNE_WHITE_BALANCE_5500K:
                return VIDEO_PROTUNE_WHITE_BALANCE_5500K;
            case VIDEO_PROTUNE_WHITE_BALANCE_6500K:
                return VIDEO_PROTUNE_WHITE_BALANCE_6500K;
            case VIDEO_PROTUNE_WHITE_BALANCE_NATIVE:
                return VIDEO_PROTUNE_WHITE_BALANCE_NATIVE;
            case VIDEO_PROTUNE_WHITE_BALANCE_4000K:
                return VIDEO_PROTUNE_WHITE_BALANCE_4000K;
            case VIDEO_PROTUNE_WHITE_BALANCE_4800K:
                return VIDEO_PROTUNE_WHITE_BALANCE_4800K;
            case VIDEO_PROTUNE_WHITE_BALANCE_6000K:
                return VIDEO_PROTUNE_WHITE_BALANCE_6000K;
            case MULTI_SHOT_RESOLUTION_12MP_WIDE:
                return MULTI_SHOT_RESOLUTION_12MP_WIDE;
            case MULTI_SHOT_RESOLUTION_7MP_WIDE:
                return MULTI_SHOT_RESOLUTION_7MP_WIDE;
            case MULTI_SHOT_RESOLUTION_7MP_MED:
                return MULTI_SHOT_RESOLUTION_7MP_MED;
            case MULTI_SHOT_RESOLUTION_5MP_MED:
                return MULTI_SHOT_RESOLUTION_5MP_MED;
            case MULTI_SHOT_RESOLUTION_10MP_WIDE:
                return MULTI_SHOT_RESOLUTION_10MP_WIDE;
            case MULTI_SHOT_RESOLUTION_10MP_LINEAR:
                return MULTI_SHOT_RESOLUTION_10MP_LINEAR;
            case MULTI_SHOT_RESOLUTION_8MP_WIDE:
                return MULTI_SHOT_RESOLUTION_8MP_WIDE;
            case MULTI_SHOT_RESOLUTION_12MP_MEDIUM:
                return MULTI_SHOT_RESOLUTION_12MP_MEDIUM;
            case MULTI_SHOT_RESOLUTION_12MP_NARROW:
                return MULTI_SHOT_RESOLUTION_12MP_NARROW;
            case MULTI_SHOT_RESOLUTION_12MP_LINEAR:
                return MULTI_SHOT_RESOLUTION_12MP_LINEAR;
            case PHOTO_RESOLUTION_12MP_WIDE:
                return PHOTO_RESOLUTION_12MP_WIDE;
            case PHOTO_RESOLUTION_7MP_WIDE:
                return PHOTO_RESOLUTION_7MP_WIDE;
            case PHOTO_RESOLUTION_7MP_MED:
                return PHOTO_RESOLUTION_7MP_MED;
            case PHOTO_RESOLUTION_5MP_MED:
                return PHOTO_RESOLUTION_5MP_MED;
            case PHOTO_RESOLUTION_10MP_WIDE:
                return PHOTO_RESOLUTION_10MP_WIDE;
            case PHOTO_RESOLUTION_10MP_LINEAR:
                return PHOTO_RESOLUTION_10MP_LINEAR;
            case PHOTO_RESOLUTION_8MP_WIDE:
                return PHOTO_RESOLUTION_8MP_WIDE;
            case PHOTO_RESOLUTION_12MP_MEDIUM:
                return PHOTO_RESOLUTION_12MP_MEDIUM;
            case PHOTO_RESOLUTION_12MP_NARROW:
                return PHOTO_RESOLUTION_12MP_NARROW;
            case PHOTO_RESOLUTION_12MP_LINEAR:
                return PHOTO_RESOLUTION_12MP_LINEAR;
            // For id 2, only values 1, 2, 4 to 13 and 17 land on a case here; createKey("2", 3)
            // returns null.
            case VIDEO_RESOLUTION_4K:
                return VIDEO_RESOLUTION_4K;
            case VIDEO_RESOLUTION_4K_SUPERVIEW:
                return VIDEO_RESOLUTION_4K_SUPERVIEW;
            case VIDEO_RESOLUTION_2_7K:
                return VIDEO_RESOLUTION_2_7K;
            case VIDEO_RESOLUTION_2_7K_4BY3:
                return VIDEO_RESOLUTION_2_7K_4BY3;
            case VIDEO_RESOLUTION_2_7K_SUPERVIEW:
                return VIDEO_RESOLUTION_2_7K_SUPERVIEW;
            case VIDEO_RESOLUTION_1440:
                return VIDEO_RESOLUTION_1440;
            case VIDEO_RESOLUTION_1080_SUPERVIEW:
                return VIDEO_RESOLUTION_1080_SUPERVIEW;
            case VIDEO_RESOLUTION_1080:
                return VIDEO_RESOLUTION_1080;
            case VIDEO_RESOLUTION_960:
                return VIDEO_RESOLUTION_960;
            case VIDEO_RESOLUTION_720_SUPERVIEW:
                return VIDEO_RESOLUTION_720_SUPERVIEW;
            case VIDEO_RESOLUTION_720:
                return VIDEO_RESOLUTION_720;
            case VIDEO_RESOLUTION_WVGA:
                return VIDEO_RESOLUTION_WVGA;
            case VIDEO_RESOLUTION_480:
                return VIDEO_RESOLUTION_480;
            case VIDEO_SPOT_METER_OFF:
                return VIDEO_SPOT_METER_OFF;
            case VIDEO_SPOT_METER_ON:
                return VIDEO_SPOT_METER_ON;
            case PHOTO_SPOT_METER_OFF:
                return PHOTO_SPOT_METER_OFF;
            case PHOTO_SPOT_METER_ON:
                return PHOTO_SPOT_METER_ON;
            case MULTI_SHOT_SPOT_METER_OFF:
                return MULTI_SHOT_SPOT_METER_OFF;
            case MULTI_SHOT_SPOT_METER_ON:
                return MULTI_SHOT_SPOT_METER_ON;
            // createKey("59", 5) builds "59_5", which none of these cases lists, so it reaches
            // default.
            case SETUP_AUTO_POWER_DOWN_NEVER:
                return SETUP_AUTO_POWER_DOWN_NEVER;
            case SETUP_AUTO_POWER_DOWN_1_MIN:
                return SETUP_AUTO_POWER_DOWN_1_MIN;
            case SETUP_AUTO_POWER_DOWN_2_MIN:
                return SETUP_AUTO_POWER_DOWN_2_MIN;
            case SETUP_AUTO_POWER_DOWN_3_MIN:
                return SETUP_AUTO_POWER_DOWN_3_MIN;
            case SETUP_AUTO_POWER_DOWN_5_MIN:
                return SETUP_AUTO_POWER_DOWN_5_MIN;
            case SETUP_AUTO_POWER_DOWN_15_MIN:
                return SETUP_AUTO_POWER_DOWN_15_MIN;
            case SETUP_AUTO_POWER_DOWN_30_MIN:
                return SETUP_AUTO_POWER_DOWN_30_MIN;
            case SETUP_BEEP_VOLUME_100P:
                return SETUP_BEEP_VOLUME_100P;
            case SETUP_BEEP_VOLUME_70P:
                return SETUP_BEEP_VOLUME_70P;
            case SETUP_BEEP_VOLUME_OFF:
                return SETUP_BEEP_VOLUME_OFF;
            case SETUP_BEEP_VOLUME_V2_HIGH:
                return SETUP_BEEP_VOLUME_V2_HIGH;
            case SETUP_BEEP_VOLUME_V2_LOW:
                return SETUP_BEEP_VOLUME_V2_LOW;
            case SETUP_BEEP_VOLUME_V2_MEDIUM:
                return SETUP_BEEP_VOLUME_V2_MEDIUM;
            case SETUP_BEEP_VOLUME_V2_MUTE:
                return SETUP_BEEP_VOLUME_V2_MUTE;
            case SETUP_DEFAULT_APP_MODE_MULTIMINUSSHOT:
                return SETUP_DEFAULT_APP_MODE_MULTIMINUSSHOT;
            case SETUP_DEFAULT_APP_MODE_LOOPING_VIDEO:
                return SETUP_DEFAULT_APP_MODE_LOOPING_VIDEO;
            case SETUP_DEFAULT_APP_MODE_PHOTO:
                return SETUP_DEFAULT_APP_MODE_PHOTO;
            case SETUP_DEFAULT_APP_MODE_TIME_LAPSE:
                return SETUP_DEFAULT_APP_MODE_TIME_LAPSE;
            case SETUP_DEFAULT_APP_MODE_VIDEO:
                return SETUP_DEFAULT_APP_MODE_VIDEO;
            case SETUP_DEFAULT_APP_MODE_FLAT_LOOPING:
                return SETUP_DEFAULT_APP_MODE_FLAT_LOOPING;
            case SETUP_DEFAULT_APP_MODE_FLAT_NIGHT_LAPSE_PHOTO:
                return SETUP_DEFAULT_APP_MODE_FLAT_NIGHT_LAPSE_PHOTO;
            case SETUP_DEFAULT_APP_MODE_FLAT_BURST_PHOTO:
                return SETUP_DEFAULT_APP_MODE_FLAT_BURST_PHOTO;
            case SETUP_DEFAULT_APP_MODE_FLAT_NIGHT_PHOTO:
                return SETUP_DEFAULT_APP_MODE_FLAT_NIGHT_PHOTO;
            case SETUP_DEFAULT_APP_MODE_FLAT_PHOTO:
                return SETUP_DEFAULT_APP_MODE_FLAT_PHOTO;
            case SETUP_DEFAULT_APP_MODE_FLAT_TIME_LAPSE_PHOTO:
                return SETUP_DEFAULT_APP_MODE_FLAT_TIME_LAPSE_PHOTO;
            case SETUP_DEFAULT_APP_MODE_FLAT_TIME_LAPSE_VIDEO:
                return SETUP_DEFAULT_APP_MODE_FLAT_TIME_LAPSE_VIDEO;
            case SETUP_DEFAULT_APP_MODE_FLAT_VIDEO:
                return SETUP_DEFAULT_APP_MODE_FLAT_VIDEO;
            case SETUP_DEFAULT_APP_MODE_FLAT_VIDEO_PLUS_PHOTO:
                return SETUP_DEFAULT_APP_MODE_FLAT_VIDEO_PLUS_PHOTO;
            case SETUP_DIVE_SENSITIVITY_OFF:
                return SETUP_DIVE_SENSITIVITY_OFF;
            case SETUP_DIVE_SENSITIVITY_ON:
                return SETUP_DIVE_SENSITIVITY_ON;
            case SETUP_GPS_OFF:
                return SETUP_GPS_OFF;
            case SETUP_GPS_ON:
                return SETUP_GPS_ON;
            case SETUP_LANGUAGE_ENGLISH:
                return SETUP_LANGUAGE_ENGLISH;
            case SETUP_LANGUAGE_CHINESE:
                return SETUP_LANGUAGE_CHINESE;
            case SETUP_LANGUAGE_GERMAN:
                return SETUP_LANGUAGE_GERMAN;
            case SETUP_LANGUAGE_ITALIAN:
                return SETUP_LANGUAGE_ITALIAN;
            case SETUP_LANGUAGE_SPANISH:
                return SETUP_LANGUAGE_SPANISH;
            case SETUP_LANGUAGE_JAPANESE:
                return SETUP_LANGUAGE_JAPANESE;
            case SETUP_LANGUAGE_FRENCH:
                return SETUP_LANGUAGE_FRENCH;
            case SETUP_LANGUAGE_KOREAN:
                return SETUP_LANGUAGE_KOREAN;
            case SETUP_LCD_BRIGHTNESS_HIGH:
                return SETUP_LCD_BRIGHTNESS_HIGH;
            case SETUP_LCD_BRIGHTNESS_MEDIUM:
                return SETUP_LCD_BRIGHTNESS_MEDIUM;
            case SETUP_LCD_BRIGHTNESS_LOW:
                return SETUP_LCD_BRIGHTNESS_LOW;
            case SETUP_LCD_BRIGHTNESS_ON:
                return SETUP_LCD_BRIGHTNESS_ON;
            case SETUP_LCD_BRIGHTNESS_V2_10P:
                return SETUP_LCD_BRIGHTNESS_V2_10P;
            case SETUP_LCD_BRIGHTNESS_V2_20P:
                return SETUP_LCD_BRIGHTNESS_V2_20P;
            case SETUP_LCD_BRIGHTNESS_V2_30P:
                return SETUP_LCD_BRIGHTNESS_V2_30P;
            case SETUP_LCD_BRIGHTNESS_V2_40P:
                return SETUP_LCD_BRIGHTNESS_V2_40P;
            case SETUP_LCD_BRIGHTNESS_V2_50P:
                return SETUP_LCD_BRIGHTNESS_V2_50P;
            case SETUP_LCD_BRIGHTNESS_V2_60P:
                return SETUP_LCD_BRIGHTNESS_V2_60P;
            case SETUP_LCD_BRIGHTNESS_V2_70P:
                return SETUP_LCD_BRIGHTNESS_V2_70P;
            case SETUP_LCD_BRIGHTNESS_V2_80P:
                return SETUP_LCD_BRIGHTNESS_V2_80P;
            case SETUP_LCD_BRIGHTNESS_V2_90P:
                return SETUP_LCD_BRIGHTNESS_V2_90P;
            case SETUP_LCD_BRIGHTNESS_V2_100P:
                return SETUP_LCD_BRIGHTNESS_V2_100P;
            case SETUP_LCD_LOCK_OFF:
                return SETUP_LCD_LOCK_OFF;
            case SETUP_LCD_LOCK_ON:
                return SETUP_LCD_LOCK_ON;
            case SETUP_LCD_OFF:
                return SETUP_LCD_OFF;
            case SETUP_LCD_ON:
                return SETUP_LCD_ON;
            case SETUP_LCD_SLEEP_NEVER:
                return SETUP_LCD_SLEEP_NEVER;
            case SETUP_LCD_SLEEP_1_MIN:
                return SETUP_LCD_SLEEP_1_MIN;
            case SETUP_LCD_SLEEP_2_MIN:
                return SETUP_LCD_SLEEP_2_MIN;
            case SETUP_LCD_SLEEP_3_MIN:
                return SETUP_LCD_SLEEP_3_MIN;
            case SETUP_LED_OFF:
                return SETUP_LED_OFF;
            case SETUP_LED_2:
                return SETUP_LED_2;
            case SETUP_LED_4:
                return SETUP_LED_4;
            case SETUP_LED_BOTH:
                return SETUP_LED_BOTH;
            case SETUP_LED_V2_OFF:
                return SETUP_LED_V2_OFF;
            case SETUP_LED_V2_FRONT_OFF:
                return SETUP_LED_V2_FRONT_OFF;
            case SETUP_LED_V2_ON:
                return SETUP_LED_V2_ON;
            case SETUP_LOCAL_VOICE_CONTROL_OFF:
                return SETUP_LOCAL_VOICE_CONTROL_OFF;
            case SETUP_LOCAL_VOICE_CONTROL_ON:
                return SETUP_LOCAL_VOICE_CONTROL_ON;
            case SETUP_ORIENTATION_AUTO:
                return SETUP_ORIENTATION_AUTO;
            case SETUP_ORIENTATION_UP:
                return SETUP_ORIENTATION_UP;
            case SETUP_ORIENTATION_DOWN:
                return SETUP_ORIENTATION_DOWN;
            case SETUP_OSD_OFF:
                return SETUP_OSD_OFF;
            case SETUP_OSD_ON:
                return SETUP_OSD_ON;
            case SETUP_QUICK_CAPTURE_OFF:
                return SETUP_QUICK_CAPTURE_OFF;
            case SETUP_QUICK_CAPTURE_ON:
                return SETUP_QUICK_CAPTURE_ON;
            case SETUP_STREAM_GOP_SIZE_DEFAULT:
                return SETUP_STREAM_GOP_SIZE_DEFAULT;
            case SETUP_STREAM_GOP_SIZE_3:
                return SETUP_STREAM_GOP_SIZE_3;
            case SETUP_STREAM_GOP_SIZE_4:
                return SETUP_STREAM_GOP_SIZE_4;
            case SETUP_STREAM_GOP_SIZE_8:
                return SETUP_STREAM_GOP_SIZE_8;
            case SETUP_STREAM_GOP_SIZE_15:
                return SETUP_STREAM_GOP_SIZE_15;
            case SETUP_STREAM_GOP_SIZE_30:
                return SETUP_STREAM_GOP_SIZE_30;
            case SETUP_STREAM_IDR_INTERVAL_DEFAULT:
                return SETUP_STREAM_IDR_INTERVAL_DEFAULT;
            case SETUP_STREAM_IDR_INTERVAL_1:
                return SETUP_STREAM_IDR_INTERVAL_1;
            case SETUP_STREAM_IDR_INTERVAL_2:
                return SETUP_STREAM_IDR_INTERVAL_2;
            case SETUP_STREAM_IDR_INTERVAL_4:
                return SETUP_STREAM_IDR_INTERVAL_4;
            // Bit rate cases need the full bits-per-second value: createKey("62", 1200000) returns
            // SETUP_STREAM_BIT_RATE_1_2_MBPS.
            case SETUP_STREAM_BIT_RATE_250_KBPS:
                return SETUP_STREAM_BIT_RATE_250_KBPS;
            case SETUP_STREAM_BIT_RATE_400_KBPS:
                return SETUP_STREAM_BIT_RATE_400_KBPS;
            case SETUP_STREAM_BIT_RATE_600_KBPS:
                return SETUP_STREAM_BIT_RATE_600_KBPS;
            case SETUP_STREAM_BIT_RATE_700_KBPS:
                return SETUP_STREAM_BIT_RATE_700_KBPS;
            case SETUP_STREAM_BIT_RATE_800_KBPS:
                return SETUP_STREAM_BIT_RATE_800_KBPS;
            case SETUP_STREAM_BIT_RATE_1_MBPS:
                return SETUP_STREAM_BIT_RATE_1_MBPS;
            case SETUP_STREAM_BIT_RATE_1_2_MBPS:
                return SETUP_STREAM_BIT_RATE_1_2_MBPS;
            case SETUP_STREAM_BIT_RATE_1_6_MBPS:
                return SETUP_STREAM_BIT_RATE_1_6_MBPS;
            case SETUP_STREAM_BIT_RATE_2_MBPS:
                return SETUP_STREAM_BIT_RATE_2_MBPS;
            case SETUP_STREAM_BIT_RATE_2_4_MBPS:
                return SETUP_STREAM_BIT_RATE_2_4_MBPS;
            case SETUP_STREAM_WINDOW_SIZE_DEFAULT:
                return SETUP_STREAM_WINDOW_SIZE_DEFAULT;
            case SETUP_STREAM_WINDOW_SIZE_240:
                return SETUP_STREAM_WINDOW_SIZE_240;
            case SETUP_STREAM_WINDOW_SIZE_240_3BY4_SUBSAMPLE:
                return SETUP_STREAM_WINDOW_SIZE_240_3BY4_SUBSAMPLE;
            case SETUP_STREAM_WINDOW_SIZE_240_1BY2_SUBSAMPLE:
                return SETUP_STREAM_WINDOW_SIZE_240_1BY2_SUBSAMPLE;
            case SETUP_STREAM_WINDOW_SIZE_480:
                return SETUP_STREAM_WINDOW_SIZE_480;
            case SETUP_STREAM_WINDOW_SIZE_480_3BY4_SUBSAMPLE:
                return SETUP_STREAM_WINDOW_SIZE_480_3BY4_SUBSAMPLE;
            case SETUP_STREAM_WINDOW_SIZE_480_1BY2_SUBSAMPLE:
                return SETUP_STREAM_WINDOW_SIZE_480_1BY2_SUBSAMPLE;
            case SETUP_VIDEO_FORMAT_NTSC:
                return SETUP_VIDEO_FORMAT_NTSC;
            case SETUP_VIDEO_FORMAT_PAL:
                return SETUP_VIDEO_FORMAT_PAL;
            case SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_US:
                return SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_US;
            case SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_UK:
                return SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_UK;
            case SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_AUS:
                return SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_AUS;
            case SETUP_VOICE_CONTROL_LANGUAGE_GERMAN:
                return SETUP_VOICE_CONTROL_LANGUAGE_GERMAN;
            case SETUP_VOICE_CONTROL_LANGUAGE_FRENCH:
                return SETUP_VOICE_CONTROL_LANGUAGE_FRENCH;
            case SETUP_VOICE_CONTROL_LANGUAGE_ITALIAN:
                return SETUP_VOICE_CONTROL_LANGUAGE_ITALIAN;
            case SETUP_VOICE_CONTROL_LANGUAGE_SPANISH:
                return SETUP_VOICE_CONTROL_LANGUAGE_SPANISH;
            case SETUP_VOICE_CONTROL_LANGUAGE_SPANISH_MINUS_NA:
                return SETUP_VOICE_CONTROL_LANGUAGE_SPANISH_MINUS_NA;
            case SETUP_VOICE_CONTROL_LANGUAGE_CHINESE:
                return SETUP_VOICE_CONTROL_LANGUAGE_CHINESE;
            case SETUP_VOICE_CONTROL_LANGUAGE_JAPANESE:
                return SETUP_VOICE_CONTROL_LANGUAGE_JAPANESE;
            case SETUP_WIRELESS_MODE_OFF:
                return SETUP_WIRELESS_MODE_OFF;
            case SETUP_WIRELESS_MODE_APP:
                return SETUP_WIRELESS_MODE_APP;
            case SETUP_WIRELESS_MODE_RC:
                return SETUP_WIRELESS_MODE_RC;
            case SETUP_WIRELESS_MODE_SMART:
                return SETUP_WIRELESS_MODE_SMART;
            // These cases are listed as 10, 30, 5 and 60 seconds, unlike the declaration; matching
            // is by text, so the order has no effect.
            case VIDEO_PIV_1_PHOTO_10_SECONDS:
                return VIDEO_PIV_1_PHOTO_10_SECONDS;
            case VIDEO_PIV_1_PHOTO_30_SECONDS:
                return VIDEO_PIV_1_PHOTO_30_SECONDS;
            case VIDEO_PIV_1_PHOTO_5_SECONDS:
                return VIDEO_PIV_1_PHOTO_5_SECONDS;
            case VIDEO_PIV_1_PHOTO_60_SECONDS:
                return VIDEO_PIV_1_PHOTO_60_SECONDS;
            case VIDEO_TIMELAPSE_RATE_0_5_SECONDS:
                return VIDEO_TIMELAPSE_RATE_0_5_SECONDS;
            case VIDEO_TIMELAPSE_RATE_1_SECOND:
                return VIDEO_TIMELAPSE_RATE_1_SECOND;
            case VIDEO_TIMELAPSE_RATE_2_SECONDS:
                return VIDEO_TIMELAPSE_RATE_2_SECONDS;
            case VIDEO_TIMELAPSE_RATE_5_SECONDS:
                return VIDEO_TIMELAPSE_RATE_5_SECONDS;
            case VIDEO_TIMELAPSE_RATE_10_SECONDS:
                return VIDEO_TIMELAPSE_RATE_10_SECONDS;
            case VIDEO_TIMELAPSE_RATE_30_SECONDS:
                return VIDEO_TIMELAPSE_RATE_30_SECONDS;
            case VIDEO_TIMELAPSE_RATE_60_SECONDS:
                return VIDEO_TIMELAPSE_RATE_60_SECONDS;
            // Frame rate cases run in suffix order 0 to 12; createKey("3", 12) returns
            // VIDEO_FPS_12_5, and 13 returns null.
            case VIDEO_FPS_240:
                return VIDEO_FPS_240;
            case VIDEO_FPS_120:
                return VIDEO_FPS_120;
            case VIDEO_FPS_100:
                return VIDEO_FPS_100;
            case VIDEO_FPS_90:
                return VIDEO_FPS_90;
            case VIDEO_FPS_80:
                return VIDEO_FPS_80;
            case VIDEO_FPS_60:
                return VIDEO_FPS_60;
            case VIDEO_FPS_50:
                return VIDEO_FPS_50;
            case VIDEO_FPS_48:
                return VIDEO_FPS_48;
            case VIDEO_FPS_30:
                return VIDEO_FPS_30;
            case VIDEO_FPS_25:
                return VIDEO_FPS_25;
            case VIDEO_FPS_24:
                return VIDEO_FPS_24;
            case VIDEO_FPS_15:
                return VIDEO_FPS_15;
            case VIDEO_FPS_12_5:
                return VIDEO_FPS_12_5;
            // Any other key, including a known id with an unlisted suffix, lands here and gets
            // null, so callers must check for null before using the result.
            default:
                return null;
        }
    }

    /**
     * With SOURCE retention, the compiler drops the annotation, so it leaves no trace in the class
     * file and cannot be read by reflection. It only marks createKey's int parameter in source,
     * and nothing in this class checks values against it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {

    }
}
