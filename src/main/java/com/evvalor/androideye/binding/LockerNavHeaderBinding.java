/*
 * Declares the binding of layout locker_nav_header. It keeps the bound locker in mLocker for
 * getLocker and leaves setLocker to a subclass. inflate returns whatever binding the data-binding
 * mapper builds for that layout.
 */
package com.evvalor.androideye.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.apps.coachseye.free.R;

/**
 * The binding of layout locker_nav_header: a locker's banner, logo and name at the top of a
 * navigation drawer.
 */
public abstract class LockerNavHeaderBinding extends ViewDataBinding {
    protected Locker mLocker;

    /**
     * The 0 is the count of observable local fields, so no field of the locker is watched, and the
     * header changes only through setLocker.
     */
    protected LockerNavHeaderBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }

    public abstract void setLocker(Locker locker);

    public Locker getLocker() {
        return mLocker;
    }

    public static LockerNavHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.locker_nav_header, root, attachToRoot);
    }
}
