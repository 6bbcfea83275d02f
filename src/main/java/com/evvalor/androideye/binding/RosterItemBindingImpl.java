/*
 * Fills one roster row from a member. The constructor finds the name, status and picture views.
 * setMember stores the member, notifies listeners of the member id (2) and requests a rebind.
 * executeBindings later writes the member's name, status and picture.
 */
package com.evvalor.androideye.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.evvalor.androideye.cloud.team.Member;
import com.evvalor.apps.coachseye.free.R;

/**
 * Shows the bound member's name, status and picture.
 */
public class RosterItemBindingImpl extends RosterItemBinding {
    private final TextView nameText;
    private final TextView statusText;
    private final ImageView picture;

    public RosterItemBindingImpl(DataBindingComponent component, View root) {
        super(component, root, root.findViewById(R.id.removeMember));
        nameText = root.findViewById(R.id.memberName);
        statusText = root.findViewById(R.id.memberStatus);
        picture = root.findViewById(R.id.profilePicture);
        root.setTag(null);
    }

    @Override
    public void setMember(Member member) {
        mMember = member;
        notifyPropertyChanged(BindingIds.member);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Any id but member, such as locker (1), returns false.
        if (variableId == BindingIds.member) {
            setMember((Member) value);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        Member member = mMember;
        // A null member skips every update, so the row keeps whatever the previously bound member
        // put in its views.
        if (member != null) {
            // getFormalName receives the localized string R.string.user, read through the name
            // view's context.
            nameText.setText(member.getFormalName(nameText.getContext().getString(R.string.user)));
            statusText.setText(member.memberStatus);
            Member.loadImage(picture, member);
        }
    }
}
