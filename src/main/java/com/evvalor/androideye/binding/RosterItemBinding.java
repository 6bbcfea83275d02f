/*
 * Declares the binding of layout roster_item for one member row. It exposes the delete button as a
 * public field, keeps the bound member in mMember and leaves setMember to a subclass.
 */
package com.evvalor.androideye.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvalor.androideye.cloud.team.Member;
import com.evvalor.apps.coachseye.free.R;

/**
 * The binding of layout roster_item: one member of a locker, with a button that removes them.
 */
public abstract class RosterItemBinding extends ViewDataBinding {
    public final View deleteButton;

    protected Member mMember;

    /**
     * The subclass passes the removeMember view as deleteButton. The 0 observable local fields
     * mean the row is shown again only through setMember.
     */
    protected RosterItemBinding(DataBindingComponent component, View root, View deleteButton) {
        super(component, root, 0);
        this.deleteButton = deleteButton;
    }

    public abstract void setMember(Member member);

    public Member getMember() {
        return mMember;
    }

    public static RosterItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.roster_item, root, attachToRoot);
    }
}
