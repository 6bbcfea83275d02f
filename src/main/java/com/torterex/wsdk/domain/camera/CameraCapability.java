/*
 * Decodes which optional features a camera reports in a byte array. Each constant names a byte
 * index and a bit mask, and parseCapabilities collects those whose masked bits are all set.
 */
package com.torterex.wsdk.domain.camera;

import java.util.EnumSet;

public enum CameraCapability {
    /**
     * A constant with index -1 is never added by parseCapabilities.
     */
    HI_LIGHT(-1, -1),
    PAIRABLE(-1, -1),
    HAS_HLS(-1, -1),
    CLIPPING(-1, -1),
    CAMERA_ROLL(30, 0x01),
    OTA_UPDATABLE(30, 0x02),
    VARIABLE_LENGTH_LTP(-1, -1),
    HAS_LTP(30, 0x04);

    private final int mIdx;
    private final int mBitmask;

    CameraCapability(int idx, int bitmask) {
        mIdx = idx;
        mBitmask = bitmask;
    }

    public static EnumSet<CameraCapability> parseCapabilities(byte[] bytes, int offset) {
        EnumSet<CameraCapability> capabilities = EnumSet.noneOf(CameraCapability.class);

        for (CameraCapability capability : CameraCapability.values()) {
            // The index is relative to offset, and positions past the array end are skipped, not
            // treated as errors. With offset 2, byte 32 is read, and a value of 0x05 yields
            // CAMERA_ROLL and HAS_LTP.
            if (capability.mIdx >= 0 && ((capability.mIdx + offset) < bytes.length)) {
                byte value = bytes[capability.mIdx + offset];
                if ((value & capability.mBitmask) == capability.mBitmask) {
                    capabilities.add(capability);
                }
            }
        }

        return capabilities;
    }
}
