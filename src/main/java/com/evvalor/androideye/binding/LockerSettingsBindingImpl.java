/*
 * Fills the locker settings screen. The constructor finds the five public views for the parent and
 * also the name, logo and banner views. setLocker stores the locker and requests a rebind.
 * executeBindings copies the locker into the views and decides whether the upload button shows.
 */
package com.evvalor.androideye.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.apps.coachseye.free.R;

/**
 * Shows the bound locker's name, logo and banner.
 */
public class LockerSettingsBindingImpl extends LockerSettingsBinding {
    private final TextView nameText;
    private final ImageView logoImage;
    private final ImageView bannerImage;

    public LockerSettingsBindingImpl(DataBindingComponent component, View root) {
        // The title and upload views are cast to TextView and Button, so the layout must give
        // those ids those types or construction throws ClassCastException.
        super(component, root, (TextView) root.findViewById(R.id.titleText), root.findViewById(R.id.rename),
              root.findViewById(R.id.setLogo), root.findViewById(R.id.setBanner), (Button) root.findViewById(R.id.upload));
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
        // A null value is accepted and clears the locker; a value of another type throws
        // ClassCastException.
        if (variableId == BindingIds.locker) {
            setLocker((Locker) value);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Example: a locker whose lockerId is null makes the upload button visible, while a locker
        // with an id, or no locker at all, hides it with GONE.
        Locker locker = mLocker;
        nameText.setText(locker == null ? null : locker.name);
        BindingImages.show(logoImage, locker == null ? R.drawable.default_team_logo : locker.getLogoSource());
        BindingImages.show(bannerImage, locker == null ? R.drawable.default_team_banner : locker.getBannerSource());
        // A locker that exists on the server is saved as it is edited; only a new one is uploaded.
        uploadButton.setVisibility(locker != null && locker.lockerId == null ? View.VISIBLE : View.GONE);
    }
}
