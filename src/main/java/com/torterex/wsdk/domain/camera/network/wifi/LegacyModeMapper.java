/*
 * Answers mode-group lookups for legacy cameras; getModeGroup is the only working method, and the
 * other three interface methods always throw UnsupportedOperationException.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;

class LegacyModeMapper implements ICameraModeMapper {

    @Override
    public CameraModes readModeFromValues(int mode, int submode) {
        throw new UnsupportedOperationException("Legacy protocol doesn't use the mapper for parsing modes");
    }

    @Override
    public int getGroupValue(CameraModes.ModeGroup group) {
        throw new UnsupportedOperationException("Legacy protocol doesn't use the mapper for group value");
    }

    @Override
    public Pair<Integer, Integer> getModeValue(CameraModes mode) {
        throw new UnsupportedOperationException("Legacy protocol doesn't use the mapper for mode value");
    }

    /**
     * Any mode not listed, such as DualHero or Unknown, maps to ModeGroup.None; a null mode throws
     * NullPointerException at the enum switch.
     */
    @Override
    public CameraModes.ModeGroup getModeGroup(CameraModes mode) {
        switch(mode){
            case Video:
            case Looping:
            case VideoTimeLapse:
            case VideoPlusPhoto:
                return CameraModes.ModeGroup.Video;
            case Photo:
            case SelfTimer:
            case Night:
            case ContinuousShot:
                return CameraModes.ModeGroup.Photo;
            case Burst:
            case TimeLapse:
            case NightLapse:
                return CameraModes.ModeGroup.Multishot;
            case Playback:
                return CameraModes.ModeGroup.Playback;
            case Settings:
                return CameraModes.ModeGroup.Setup;
            default:
                return CameraModes.ModeGroup.None;
        }
    }
}
