/*
 * Converts camera model code strings into display labels with toDisplayString, and tests whether a
 * code is one of two specific models with isHero5Model. The public constants are the accepted
 * input codes and are also listed in Value for lint checking. The private DISPLAY_ constants are
 * the labels returned. Two input codes share one label, and any unrecognized code yields
 * "Unknown".
 */
package com.torterex.wsdk.domain.camera.constants;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Provided for convenience to convert camera {@link ScDataSource#CAMERA_MODEL} to Strings.
 */
public class CameraModelStrings {

    /**
     * Labels returned by toDisplayString. They are private, so callers only ever see them through
     * that method.
     */
    private static final String DISPLAY_HERO_2 = "Hero2";
    private static final String DISPLAY_HERO_2_PLUS_WIFI = "Hero2 Plus";
    private static final String DISPLAY_HERO_3_SHORES = "Hero3 White";
    private static final String DISPLAY_HERO_3_SHORES_REISSUE = "Hero3 White";
    private static final String DISPLAY_HERO_3_BLACKS = "Hero3 Silver";
    private static final String DISPLAY_HERO_3_TODOS = "Hero3 Black";
    private static final String DISPLAY_HERO_3_PLUS_ULUWATU = "Hero3+ Silver";
    private static final String DISPLAY_HERO_3_PLUS_BAWA = "Hero3+ Black";

    private static final String DISPLAY_HERO_4_BACKDOOR = "Hero4 Silver";
    private static final String DISPLAY_HERO_4_PIPE = "Hero4 Black";
    private static final String DISPLAY_HERO_4_BOLINAS = "Hero";
    private static final String DISPLAY_HERO_4_HALEIWA = "Hero+ LCD";
    private static final String DISPLAY_HERO_4_HIMALAYAS = "Hero+";
    private static final String DISPLAY_HERO_4_ROCKY_POINT = "Hero4 Session";

    private static final String DISPLAY_HERO_5_STREAKY = "Hero5 Black";
    private static final String DISPLAY_HERO_5_MARGARET_RIVER = "Hero5 Session";

    /** HD2.01 */
    public static final String HERO_2 = "HD2.01";
    /** HD3.01 */
    public static final String HERO_3_SHORES = "HD3.01";
    /** HD3.09 - Reissue of HD3.01 */
    public static final String HERO_3_SHORES_REISSUE = "HD3.09";
    /** HD3.02 */
    public static final String HERO_3_BLACKS = "HD3.02";
    /** HD3.03 */
    public static final String HERO_3_TODOS = "HD3.03";
    /** HD3.10 */
    public static final String HERO_3_PLUS_ULUWATU = "HD3.10";
    /** HD3.11 */
    public static final String HERO_3_PLUS_BAWA = "HD3.11";
    /** HD2.08 */
    public static final String HERO_2_PLUS_WIFI = "HD2.08";

    /** HD4.01 */
    public static final String HERO_4_BACKDOOR = "HD4.01";
    /** HD4.02 */
    public static final String HERO_4_PIPE = "HD4.02";
    /** HD3.20 */
    public static final String HERO_4_BOLINAS = "HD3.20";
    /** HD3.21 */
    public static final String HERO_4_HALEIWA = "HD3.21";
    /** HD3.22 */
    public static final String HERO_4_HIMALAYAS = "HD3.22";
    /** Hero4 Session */
    public static final String HERO_4_ROCKY_POINT = "HX1.01";

    /** Hero5 Black */
    public static final String HERO_5_STREAKY = "HD5.02";
    /** Hero5 Session */
    public static final String HERO_5_MARGARET_RIVER = "HD5.03";

    /**
     * Source-retained lint annotation for String parameters that should hold one of the codes
     * above. It has no runtime effect, so toDisplayString still receives and handles arbitrary
     * strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {
            HERO_2,
            HERO_3_SHORES,
            HERO_3_SHORES_REISSUE,
            HERO_3_TODOS,
            HERO_3_BLACKS,
            HERO_4_ROCKY_POINT,
            HERO_3_PLUS_BAWA,
            HERO_3_PLUS_ULUWATU,
            HERO_2_PLUS_WIFI,
            HERO_4_BACKDOOR,
            HERO_4_PIPE,
            HERO_4_BOLINAS,
            HERO_4_HALEIWA,
            HERO_4_HIMALAYAS,
            HERO_5_STREAKY,
            HERO_5_MARGARET_RIVER
    })
    public @interface Value{}

    /**
     * Matching is exact and case-sensitive because it is a String switch. For example, "HD3.09"
     * falls through together with "HD3.01" to the DISPLAY_HERO_3_SHORES label, while a lowercase
     * "hd3.09" returns "Unknown". A null modelName throws NullPointerException, since switching on
     * a null String does.
     */
    public static final String toDisplayString(String modelName) {
        String displayString;

        switch(modelName) {
            case HERO_2:
                displayString = DISPLAY_HERO_2;
                break;
            case HERO_2_PLUS_WIFI:
                displayString = DISPLAY_HERO_2_PLUS_WIFI;
                break;
            case HERO_3_SHORES:
            // The reissue code has no case body of its own, so it shares the original model's
            // label by falling through.
            case HERO_3_SHORES_REISSUE:
                displayString = DISPLAY_HERO_3_SHORES;
                break;
            case HERO_3_TODOS:
                displayString = DISPLAY_HERO_3_TODOS;
                break;
            case HERO_3_BLACKS:
                displayString = DISPLAY_HERO_3_BLACKS;
                break;
            case HERO_3_PLUS_BAWA:
                displayString = DISPLAY_HERO_3_PLUS_BAWA;
                break;
            case HERO_3_PLUS_ULUWATU:
                displayString = DISPLAY_HERO_3_PLUS_ULUWATU;
                break;
            case HERO_4_BACKDOOR:
                displayString = DISPLAY_HERO_4_BACKDOOR;
                break;
            case HERO_4_PIPE:
                displayString = DISPLAY_HERO_4_PIPE;
                break;
            case HERO_4_BOLINAS:
                displayString = DISPLAY_HERO_4_BOLINAS;
                break;
            case HERO_4_HALEIWA:
                displayString = DISPLAY_HERO_4_HALEIWA;
                break;
            case HERO_4_HIMALAYAS:
                displayString = DISPLAY_HERO_4_HIMALAYAS;
                break;
            case HERO_4_ROCKY_POINT:
                displayString = DISPLAY_HERO_4_ROCKY_POINT;
                break;
            case HERO_5_STREAKY:
                displayString = DISPLAY_HERO_5_STREAKY;
                break;
            case HERO_5_MARGARET_RIVER:
                displayString = DISPLAY_HERO_5_MARGARET_RIVER;
                break;
            // Any code without a case ends up here. A new model therefore needs both a constant
            // and a case to be shown by its label.
            default:
                displayString = "Unknown";
        }
        return displayString;
    }

    /**
     * Returns true only for the two HD5 codes, compared exactly. All other codes return false,
     * including the HD4 and HX codes. modelName must not be null, because equals is called on it.
     */
    public static boolean isHero5Model(@NonNull String modelName) {
        return modelName.equals(HERO_5_MARGARET_RIVER) || modelName.equals(HERO_5_STREAKY);
    }
}
