package com.torterex.wsdk.domain.camera.setting.model;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Class to manage blacklisted values for a given Setting identified by its key
 *
 */
public class SettingBlackList {

    private int mId;
    private ArrayMap<String, Integer> mConditions = new ArrayMap();     // for instance "Video Resolution = 1080"
    private ArrayMap<String, ArrayList<Integer>> mAffected = new ArrayMap();    // refers to other values in other settings impacted by the above one

    /**
     * Default constructor
     */
    public SettingBlackList() {

        // The id keys this list's entry in a GoProSetting's SparseArray. Two lists whose UUID
        // hashes collide would overwrite each other's entry there.
        mId = UUID.randomUUID().hashCode();
    }

    /**
     * Method to synchronize a Settings list with their black list based on values of other settings
     * @param setting setting to verify/update
     * @param allCommands values of all Setting
     */
    public void syncBlackLists(GoProSetting setting, Map<String, Number> allCommands) {

        // Lists that do not affect this setting leave its blacklist entries untouched.
        if (!isAffecting(setting.getKey())) {

            // not impacting the given setting
            return;
        }

        if (isValidFor(allCommands)) {

            // The list instance held in mAffected is installed, not a copy. A later addAffected
            // for this key changes what the setting sees.
            setting.setOptionBlackList(getId(), getBlackListFor(setting.getKey()));

        } else {

            // Once any condition stops holding, this list's contribution is withdrawn entirely.
            setting.removeFromBlackList(getId());
        }
    }

    /**
     * Method to check if the given setting is impacted by this black list
     * @param affectedSettingKey key to an existing GoProSetting
     * @return <b>true</b> if this black list is affecting the given setting key
     */
    public boolean isAffecting(String affectedSettingKey) {

        return (mAffected.containsKey(affectedSettingKey));
    }

    /**
     * Method to check if the provided camera mode is valid for the list of conditions in this instance
     * @param cameraMode a state of the Camera
     * @return <b>true</b> if the provided camera mode if valid for all its conditions to be fulfilled
     */
    public boolean isValidFor(Map<String, Number> cameraMode) {

        // With no conditions the loop never runs, so the list applies in every camera state.
        boolean isValid = true;

        for (String key : mConditions.keySet()) {

            boolean valid = false;

            // A condition whose key is absent from the camera state counts as not met.
            if (cameraMode.containsKey(key)) {

                int conditionValue = mConditions.get(key);
                // Compared via intValue, so a value such as 1080.7 truncates to 1080 and matches.
                int commandValue = cameraMode.get(key).intValue();

                valid = conditionValue == commandValue;
            }

            if (!valid) {

                isValid = false;
                break;
            }
        }

        return isValid;
    }

    /**
     * Method to get the blacklisted values for the given setting key
     * @param settingKey key to a GoProSetting instance
     * @return existing list of blacklisted values for the given setting key. If none, this is a new blank one
     */
    public ArrayList<Integer> getBlackListFor(String settingKey) {

        ArrayList<Integer> blackListFor;

        if (mAffected.containsKey(settingKey)) {

            blackListFor = mAffected.get(settingKey);

        } else {

            blackListFor = new ArrayList();
        }

        return blackListFor;
    }

    public void addCondition(String key, int value) {

        mConditions.put(key, value);
    }

    /**
     * Replaces any values already collected for this key.
     */
    public void addAffected(String commandKey, ArrayList<Integer> blackList) {

        mAffected.put(commandKey, blackList);
    }

    public void addAffected(String settingKey, int value) {

        if (!mAffected.containsKey(settingKey)) {

            mAffected.put(settingKey, new ArrayList<Integer>());
        }

        mAffected.get(settingKey).add(value);
    }

    public int getId() {
        return mId;
    }

    /**
     * Both getters expose the live maps, so changes made through them affect this instance.
     */
    public Map<String, Integer> getConditions() {
        return mConditions;
    }

    public Map<String, ArrayList<Integer>> getAffected() {
        return mAffected;
    }
}
