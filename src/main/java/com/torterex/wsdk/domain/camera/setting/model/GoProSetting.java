/*
 * Holds one camera setting: its options, the selected option or, for read-only settings, a raw
 * selected string, and option blacklists keyed by an integer id. The selection setters look the
 * value up among the options and notify the observers inherited from the base class only when
 * something changes. Each notifier iterates a snapshot of the observer list. getOptions hides
 * every value found in any blacklist, and checkVisibility derives visibility from that filtered
 * list, so visibility reflects the blacklists as they stand when it runs.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

import java.util.ArrayList;

/**
 * Class to represent/manage a GoPro setting
 *
 */
public class GoProSetting extends GpCommandBase{

    protected String mOperation;
    private final String mKey;
    protected SettingOption mSelected;
    protected String mSelectedString;
    protected ArrayList<SettingOption> mOptions = new ArrayList<>();
    /**
     * Keyed by the caller's id so each source can replace or drop only its own list; the effective
     * blacklist is the union of all entries.
     */
    private SparseArray<ArrayList<Integer>> mBlackList = new SparseArray<>();

    public GoProSetting(String key, String name, String operation, int precedence) {

        super(name);

        mOperation = operation;
        mKey = key;
        mPrecedence = precedence;
    }

    public void notifySelectedChanged() {

        for (ISettingObserver observer : copyObservers()) {

            observer.onSelectedValueChanged(mKey, mSelected);
        }
    }

    @Override
    public void notifyVisibilityChanged() {

        for (ISettingObserver observer : copyObservers()) {

            observer.onEnabledChanged(mKey, mVisible);
        }
    }

    public void notifyOptionsChanged() {

        ArrayList<SettingOption> options = getOptions();

        for (ISettingObserver observer : copyObservers()) {

            observer.onSettingOptionsChanged(mKey, options);
        }
    }

    /**
     * A snapshot taken under the lock that registerObserver and unregisterObserver hold.
     */
    private ArrayList<ISettingObserver> copyObservers() {

        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }

    public String getKey() {
        return mKey;
    }

    public SettingOption getSelectedOption() {
        return mSelected;
    }

    public String getSelectedName() {

        String name = "";

        // A read-only setting with no options shows the raw string from setSelectedValue(String);
        // otherwise it shows the selected option's name, or empty when nothing is selected.
        if (mType == WidgetType.Readonly && mOptions.size() == 0) {

            name = (mSelectedString != null ? mSelectedString : "");

        } else if (mSelected != null) {

            name = mSelected.getDisplayName();
        }

        return name;
    }

    public int getSelectedValue() {

        int value;
        if (mSelected != null) {

            value = mSelected.getValue();

        } else {

            // -1 means no option is selected.
            value = -1;
        }
        return value;
    }

    public void setSelectedValue(String value) {

        // Null-safe comparison: two nulls count as equal, so no notification is sent.
        if (TextUtils.equals(mSelectedString, value)) {

            // no changes
            return;
        }

        mSelectedString = value;

        notifySelectedChanged();
    }

    public void setSelectedValue(int value) {

        if (mSelected != null && mSelected.getValue() == value) {

            return;
        }

        SettingOption found = null;
        for (SettingOption option : mOptions) {

            if (option.getValue() == value) {

                found = option;
                break;
            }
        }

        // An unknown value leaves the selection unchanged when options exist; with no options,
        // observers are still notified with the current selection.
        if (found != null) {

            setSelected(found);

        } else if (mOptions.isEmpty()) {

            notifySelectedChanged();
        }
    }

    private void setSelected(SettingOption option) {

        if (option == mSelected) {

            return;
        }

        mSelected = option;

        notifySelectedChanged();
    }

    public ArrayList<SettingOption> getOptions() {

        ArrayList<SettingOption> options = new ArrayList<>();

        // Example: options 1, 2, 3 with blacklists {7: [2], 9: [3]} yield [1]; after
        // removeFromBlackList(9) they yield [1, 3].
        ArrayList<Integer> blackList = getOptionBlackList();

        for (SettingOption option : mOptions) {

            if (blackList.contains(option.getValue())) {

                continue;
            }

            options.add(option);
        }

        return options;
    }

    /**
     * Searches all options, blacklisted ones included, and returns null when no value matches.
     */
    public SettingOption findOption(int optionValue) {

        SettingOption found = null;

        for (SettingOption option : mOptions) {

            if (option.getValue() == optionValue) {

                found = option;
                break;
            }
        }

        return found;
    }

    public void addOption(SettingOption option) {

        mOptions.add(option);
    }

    public ArrayList<Integer> getOptionBlackList() {

        ArrayList<Integer> blackList = new ArrayList<>();

        // Lists are concatenated without removing duplicates, which the contains checks in
        // getOptions tolerate.
        for (int index = 0; index < mBlackList.size(); index++) {

            ArrayList<Integer> blackListPartial = mBlackList.valueAt(index);
            blackList.addAll(blackListPartial);
        }

        return blackList;
    }

    void removeFromBlackList(int id) {

        mBlackList.remove(id);
    }

    void setOptionBlackList(int id, ArrayList<Integer> blackList) {

        mBlackList.put(id, blackList);
    }

    public void checkVisibility() {

        // Webview settings stay visible even when every option is blacklisted; others hide when
        // getOptions is empty.
        setVisibility(mType == WidgetType.Webview || getOptions().size() > 0);
    }

    public String toString() {
        return mDisplayName;
    }

    public String getOperation() {
        return mOperation;
    }

    public void setOperation(String operation) {
        mOperation = operation;
    }
}
