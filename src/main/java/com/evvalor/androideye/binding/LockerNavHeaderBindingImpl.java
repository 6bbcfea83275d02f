/*
 * Fills a navigation header from a locker. The constructor finds the name, logo and banner views
 * once. setLocker stores the locker, notifies listeners of the locker id and requests a rebind.
 * executeBindings later copies the stored locker into those views.
 */
package com.evvalor.androideye.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.apps.coachseye.free.R;

/**
 * Shows the bound locker's banner, logo and name.
 */
public class LockerNavHeaderBindingImpl extends LockerNavHeaderBinding {
    private final TextView nameText;
    private final ImageView logoImage;
    private final ImageView bannerImage;

    public LockerNavHeaderBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
        nameText = root.findViewById(R.id.lockerName);
        logoImage = root.findViewById(R.id.lockerLogo);
        bannerImage = root.findViewById(R.id.lockerBanner);
        root.setTag(null);
    }

    @Override
    public void setLocker(Locker locker) {
        mLocker = locker;
        notifyPropertyChanged(BindingIds.locker);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Only the locker id (1) is taken; any other id, such as member (2), returns false and
        // leaves the binding as it was.
        if (variableId == BindingIds.locker) {
            setLocker((Locker) value);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        Locker locker = mLocker;
        nameText.setText(locker == null ? null : locker.name);
        // With no locker, the default logo and banner drawable ids are shown, and BindingImages
        // sets an Integer directly. A locker's own sources go through BindingImages too, which
        // loads any non-Integer source with Glide.
        BindingImages.show(logoImage, locker == null ? R.drawable.default_team_logo : locker.getLogoSource());
        BindingImages.show(bannerImage, locker == null ? R.drawable.default_team_banner : locker.getBannerSource());
    }
}
