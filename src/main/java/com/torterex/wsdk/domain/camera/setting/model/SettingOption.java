package com.torterex.wsdk.domain.camera.setting.model;

/**
 * One value a setting can take: the label shown for it, the number sent to the camera, and the
 * operation (the setting's key or URL) that sends it.
 */
public class SettingOption extends GpCommandBase {

    private final int mValue;
    private String mOperation;

    public SettingOption(String label, int value) {
        super(label);
        mValue = value;
    }

    public SettingOption(String name, int value, String operation) {
        super(name);
        mValue = value;
        mOperation = operation;
    }

    public int getValue() {
        return mValue;
    }

    public String getOperation() {
        return mOperation;
    }

    public void setOperation(String operation) {
        mOperation = operation;
    }

    /**
     * An option has no observers of its own; its setting tells of changes.
     */
    @Override
    public void notifyVisibilityChanged() {
    }

    @Override
    public String toString() {
        return mDisplayName + "=" + mValue;
    }
}
