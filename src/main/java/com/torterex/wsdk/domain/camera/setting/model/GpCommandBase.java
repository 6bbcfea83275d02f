/*
 * Holds the state shared by settings and commands: widget type (default Select), display name,
 * precedence and visibility (default visible). Observers are kept by the
 * android.database.Observable base class.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import android.database.Observable;

import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

/**
 * Abstract class to represent/manage a command or a setting
 *
 */
public abstract class GpCommandBase extends Observable<ISettingObserver> {

    protected WidgetType mType = WidgetType.Select;
    protected String mDisplayName;
    /**
     * GoProSetting sets this from its constructor argument.
     */
    protected int mPrecedence;
    protected boolean mVisible = true;

    public GpCommandBase(String name) {

        mDisplayName = name;
    }

    public WidgetType getType() {
        return mType;
    }

    public void setType(WidgetType type) {
        mType = type;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public int getPrecedence() {
        return mPrecedence;
    }

    public void setPrecedence(int mPrecedence) {
        this.mPrecedence = mPrecedence;
    }

    public boolean isVisible() {

        return mVisible;
    }

    public void setVisibility(boolean visibility) {

        // Subclasses are notified only on an actual transition, so repeated calls with the same
        // value send no event.
        if (mVisible != visibility) {

            mVisible = visibility;

            notifyVisibilityChanged();
        }
    }

    public abstract void notifyVisibilityChanged();
}
