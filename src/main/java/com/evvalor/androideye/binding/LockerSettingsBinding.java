/*
 * Declares the binding of layout locker_settings. It exposes, as public fields, the views a screen
 * acts on: the title text, the rename, logo and banner cards, and the upload button. A subclass
 * looks these up and hands them to the constructor, and it also supplies setLocker. mLocker keeps
 * the bound locker for getLocker.
 */
package com.evvalor.androideye.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.apps.coachseye.free.R;

/**
 * The binding of layout locker_settings: a locker's name, logo and banner cards, the offline
 * banner (titleText) and the upload button.
 */
public abstract class LockerSettingsBinding extends ViewDataBinding {
    public final TextView titleText;
    public final View renameCard;
    public final View logoCard;
    public final View bannerCard;
    public final Button uploadButton;

    protected Locker mLocker;

    /**
     * The five views are set once here and never change, and the 0 means no observable local field
     * is tracked.
     */
    protected LockerSettingsBinding(DataBindingComponent component, View root, TextView titleText, View renameCard,
                                    View logoCard, View bannerCard, Button uploadButton) {
        super(component, root, 0);
        this.titleText = titleText;
        this.renameCard = renameCard;
        this.logoCard = logoCard;
        this.bannerCard = bannerCard;
        this.uploadButton = uploadButton;
    }

    public abstract void setLocker(Locker locker);

    public Locker getLocker() {
        return mLocker;
    }

    /**
     * Returns the binding the data-binding mapper builds for locker_settings; attachToRoot decides
     * whether the inflated view is added to root.
     */
    public static LockerSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.locker_settings, root, attachToRoot);
    }
}
