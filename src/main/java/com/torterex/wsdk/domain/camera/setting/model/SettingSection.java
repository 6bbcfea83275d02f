package com.torterex.wsdk.domain.camera.setting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * class to provide the types of settings made available according to its section
 *
 */
public class SettingSection {

    private final String mId;
    private final String mLabel;
    /**
     * Keys keep insertion order, and duplicates are not filtered.
     */
    private final List<String> mCommandKeys = new ArrayList<>();
    private final List<String> mSettingKeys = new ArrayList<>();

    /**
     * Constructor
     * @param id section identifier
     * @param label string to identify the section for readability
     */
    public SettingSection(final String id, final String label) {

        mId = id;
        mLabel = label;
    }

    /**
     * Method to get the section identifier
     * @return the section identifier
     */
    public String getId() {
        return mId;
    }

    /**
     * Method to get the label of the description
     * @return the label of the description
     */
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {

        return mLabel;
    }

    /**
     * Method to get all commands indexes belonging to this section
     * @return list of commands indexes, may be empty
     */
    public List<String> getCommandKeys() {

        // Callers get a copy and cannot alter the section's own lists.
        return new ArrayList<>(mCommandKeys);
    }

    /**
     * Method to get all settings indexes belonging to this section
     * @return list of settings indexes, may be empty
     */
    public List<String> getSettingKeys() {

        return new ArrayList<>(mSettingKeys);
    }

    /**
     * Method to add an index from available {@link GpCommand}
     * @param index index of a {@link GpCommand} to be attached to this instance
     */
    public void addCommandKey(String index) {

        mCommandKeys.add(index);
    }

    /**
     * Method to add an index from available {@link GoProSetting}
     * @param index index of a {@link GoProSetting} to be attached to this instance
     */
    public void addSettingKey(String index) {

        mSettingKeys.add(index);
    }

    /**
     * Only id and label take part in hashCode and equals. Sections that differ only in their
     * command or setting keys compare as equal.
     */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // A null id or label contributes 0, matching the null handling in equals.
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mLabel == null) ? 0 : mLabel.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {

            return true;
        }

        if (obj == null) {

            return false;
        }

        // getClass is used instead of instanceof, so an instance of a subclass never equals a
        // plain SettingSection.
        if (getClass() != obj.getClass()) {

            return false;
        }

        final SettingSection other = (SettingSection) obj;

        if (mId == null) {

            if (other.mId != null) {

                return false;
            }

        } else if (!mId.equals(other.mId)) {

            return false;
        }

        if (mLabel == null) {

            if (other.mLabel != null) {

                return false;
            }

        } else if (!mLabel.equals(other.mLabel)) {

            return false;
        }

        return true;
    }
}
