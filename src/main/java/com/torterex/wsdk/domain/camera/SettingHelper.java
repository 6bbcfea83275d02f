package com.torterex.wsdk.domain.camera;

import android.content.Context;

import com.torterex.wsdk.domain.camera.network.wifi.LegacySettingParser;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads feature states from a camera's selected settings and blacklists, and builds setting lists
 * through LegacySettingParser.
 */
public class SettingHelper {
    private final Context mContext;
    private final GoProCamera mCamera;

    public SettingHelper(Context context, GoProCamera camera) {
        mCamera = camera;
        mContext = context;
    }

    /**
     * Determine if this camera is in PhotoPlusVideo mode.
     * The camera is considered in PhotoPlusVideo mode if the setting "7" has a value
     * greater than 0 and no active blacklist disallows the PhotoPlusVideo feature.
     *
     * @return {@code true} if the camera is in PhotoPlusVideo mode, {@code false} otherwise.
     */
    public boolean isPhotoPlusVideoEnabled(List<SettingBlackList> filters) {
        boolean isPhotoPlusVideo = mCamera.getSettingSelectedValue("7") > 0;
        return isPhotoPlusVideo ? isFeatureAllowed(mCamera, "camera/PN", filters) : false;
    }

    /**
     * Determine if this camera is in PhotoPlusVideo mode.
     * The camera is considered in PhotoPlusVideo mode if the setting "7" has a value
     * greater than 0 and no active blacklist disallows the PhotoPlusVideo feature.
     *
     * @return {@code true} if the camera is in PhotoPlusVideo mode, {@code false} otherwise.
     */
    public static boolean isPhotoPlusVideoEnabled(final GoProCamera camera) {
        // Setting "7" above 0 marks PhotoPlusVideo as selected. The blacklist lookup runs only in
        // that case.
        boolean isPhotoPlusVideo = camera.getSettingSelectedValue("7") > 0;
        boolean isAllowed = isPhotoPlusVideo ? isFeatureAllowed(camera, "camera/PN") : false;
        return isAllowed;
    }

    /**
     * Determine if this camera is in ContinuousShot mode.
     * The camera is considered in ContinuousShot mode if the setting "18" has a value
     * greater than 0 and no active blacklist disallows the ContinuousShot feature.
     *
     * @return {@code true} if the camera is in ContinuousShot mode, {@code false} otherwise.
     */
    public boolean isContinuousShotEnabled(List<SettingBlackList> filters) {
        boolean isContinuosShot = mCamera.getSettingSelectedValue("18") > 0;
        return isContinuosShot ? isFeatureAllowed(mCamera, "camera/CS", filters) : false;
    }

    public static boolean isContinuousShotEnabled(final GoProCamera camera) {
        // Same rule as PhotoPlusVideo, with setting "18" and feature "camera/CS".
        boolean isContinuosShot = camera.getSettingSelectedValue("18") > 0;
        boolean isAllowed = isContinuosShot ? isFeatureAllowed(camera, "camera/CS") : false;
        return isAllowed;
    }

    /**
     * A feature is blocked as soon as one blacklist both names it and matches the current extended
     * settings. With no filters, every feature is allowed.
     */
    private static boolean isFeatureAllowed(final GoProCamera camera, final String feature) {
        return isFeatureAllowed(camera, feature, camera.getFilters());
    }

    private static boolean isFeatureAllowed(final GoProCamera camera, final String feature,
            final Iterable<? extends SettingBlackList> filters) {
        HashMap<String, Number> settings = camera.getExtendedSettings();
        for (SettingBlackList blacklist : filters) {
            if (blacklist.isAffecting(feature)) {
                if (blacklist.isValidFor(settings)) {
                    return false;
                }
            }
        }
        return true;
    }

    public Map<SettingSection, ArrayList<GoProSetting>> getSettingSections() {
        // A new parser is built on each call from the camera's current model and version. Nothing
        // is kept between calls here.
        return new LegacySettingParser(mContext, mCamera.getModel(), mCamera.getCameraVersionObj()).getSettingSections();
    }

    public Collection<GoProSetting> getSettingFlatList(Map<SettingSection, ArrayList<GoProSetting>> settings) {
        return new LegacySettingParser(mContext, mCamera.getModel(), mCamera.getCameraVersionObj()).getSettingFlatList(settings);
    }

    public ArrayList<SettingBlackList> getBlackLists() {
        return new LegacySettingParser(mContext, mCamera.getModel(), mCamera.getCameraVersionObj()).getBlackLists();
    }

}
