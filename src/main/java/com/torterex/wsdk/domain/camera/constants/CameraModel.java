/*
 * Integer camera model identifiers, as read from the CAMERA_MODEL data field. The numbering has
 * gaps, so values are not contiguous and must not be treated as array indexes.
 */
package com.torterex.wsdk.domain.camera.constants;

/**
 * {@link ScDataSource#CAMERA_MODEL}
 */
public class CameraModel {
    public static final int HERO_2 =                    1;
    public static final int HERO_3_SHORES =             2;
    public static final int HERO_3_BLACKS =             3;
    public static final int HERO_3_TODOS =              4;
    public static final int HERO_3_PLUS_ULUWATU =       10;
    public static final int HERO_3_PLUS_BAWA =          11;
    /**
     * These five ids, through HERO_4_ROCKY_POINT, are the ones isHawaiiCamera in
     * GpCameraDiscoverer rejects from default BLE discovery.
     */
    public static final int HERO_4_BACKDOOR =           12;
    public static final int HERO_4_PIPE =               13;
    public static final int HERO_4_BOLINAS =            14;
    public static final int HERO_4_HALEIWA =            15;
    public static final int HERO_4_ROCKY_POINT =        16;
    public static final int HERO_5_STREAKY =            19;
    public static final int HERO_5_MARGARET_RIVER =     21;
}
