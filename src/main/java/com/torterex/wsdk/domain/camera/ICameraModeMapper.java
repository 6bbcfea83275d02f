/*
 * Converts between camera modes and the raw mode and submode integers and mode-group values. EMPTY
 * reads every pair as Unknown, maps every mode to (-1, -1) and to group None, and maps every group
 * to -1, so callers can hold it instead of null.
 */
package com.torterex.wsdk.domain.camera;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.constants.CameraModes;

public interface ICameraModeMapper {
    public static final ICameraModeMapper EMPTY = new ICameraModeMapper() {
        @Override
        public CameraModes readModeFromValues(int currentMode, int currentSubMode) {
            return CameraModes.Unknown;
        }

        @Override
        public Pair<Integer, Integer> getModeValue(CameraModes mode) {
            return new Pair<>(-1, -1);
        }

        @Override
        public CameraModes.ModeGroup getModeGroup(CameraModes cameraModes) {
            return CameraModes.ModeGroup.None;
        }

        @Override
        public int getGroupValue(CameraModes.ModeGroup modeGroup) {
            return -1;
        }
    };

    CameraModes readModeFromValues(final int currentMode, final int currentSubMode);
    Pair<Integer, Integer> getModeValue(CameraModes mode);

    CameraModes.ModeGroup getModeGroup(CameraModes cameraModes);

    int getGroupValue(CameraModes.ModeGroup mode);
}
