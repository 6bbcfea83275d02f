/*
 * Answers mode lookups for one camera definition, translating between camera modes, their mode
 * groups and the pair of numeric values a camera reports. The constructor copies four maps from
 * the settings parse results into its own, so later changes to the results' maps are not seen
 * here. Each lookup returns a fixed value when its key is absent: Unknown, -1, the pair (-1, -1)
 * or ModeGroup.None.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.setting.SettingParser;

import java.util.HashMap;
import java.util.Map;

class CameraDefinitionModeMapper implements ICameraModeMapper
{
    private final Map<CameraModes.ModeGroup, Integer> mModeGroupToValueMap = new HashMap<>();
    private final Map<CameraModes, Pair<Integer, Integer>> mModeToValueMap = new HashMap<>();
    private final HashMap<Pair<Integer, Integer>, CameraModes> mValuesToModeMap = new HashMap<>();
    private final HashMap<CameraModes, CameraModes.ModeGroup> mModeToGroupMap = new HashMap<>();

    CameraDefinitionModeMapper(@NonNull SettingParser.SettingParseResults results)
    {
        mModeGroupToValueMap.putAll(results.ModeGroupToValueMap);
        mModeToValueMap.putAll(results.ModeToValueMap);
        mValuesToModeMap.putAll(results.ValuesToModeMap);
        mModeToGroupMap.putAll(results.ModeToGroupMap);
    }

    @Override
    public CameraModes readModeFromValues(int uiMode, int subMode)
    {
        // android.util.Pair compares by contents, so a newly built pair matches a stored key
        // holding the same two values.
        Pair<Integer, Integer> key = new Pair<>(uiMode, subMode);
        if (mValuesToModeMap.containsKey(key))
        {
            return mValuesToModeMap.get(key);
        }
        else
        {
            return CameraModes.Unknown;
        }
    }

    @Override
    public int getGroupValue(CameraModes.ModeGroup mode)
    {
        if (!mModeGroupToValueMap.containsKey(mode))
        {
            return -1;
        }
        else
        {
            return mModeGroupToValueMap.get(mode);
        }
    }

    @Override
    public Pair<Integer, Integer> getModeValue(CameraModes mode)
    {
        if (!mModeToValueMap.containsKey(mode))
        {
            return new Pair<>(-1, -1);
        }
        else
        {
            return mModeToValueMap.get(mode);
        }
    }

    @Override
    public CameraModes.ModeGroup getModeGroup(@Nullable CameraModes mode)
    {
        // A null mode is a valid HashMap key, so it gives None unless the parser mapped null.
        if (mModeToGroupMap.containsKey(mode))
        {
            return mModeToGroupMap.get(mode);
        }
        else
        {
            return CameraModes.ModeGroup.None;
        }
    }
}
