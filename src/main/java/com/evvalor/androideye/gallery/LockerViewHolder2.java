/*
 * Binds one locker to a selectable row that shows its name, an owner marker and an image. A click
 * flips the row's checkbox and sends the locker id on a per-holder stream for whoever subscribes.
 * bind must run before any click, since the click handler reads the bound locker. setChecked sets
 * the box directly and sends nothing on the stream.
 */
package com.evvalor.androideye.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.R;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.utilities.ViewUtils2;

public class LockerViewHolder2 extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final TextView nameView;
    private Locker locker;
    private final CheckBox checkBox;
    private final TextView ownerLabel;
    /**
     * A publish subject delivers only to current subscribers, so clicks made before a subscription
     * are not replayed.
     */
    private final rx.subjects.PublishSubject<String> selectionSubject = rx.subjects.PublishSubject.create();

    public LockerViewHolder2(View itemView) {
        super(itemView);
        image = (ImageView) ViewUtils2.findChildView(itemView, R.id.image);
        nameView = (TextView) ViewUtils2.findChildView(itemView, com.evvalor.apps.coachseye.free.R.id.name);
        checkBox = (CheckBox) ViewUtils2.findChildView(itemView, com.evvalor.apps.coachseye.free.R.id.checkBox);
        ownerLabel = (TextView) ViewUtils2.findChildView(itemView, com.evvalor.apps.coachseye.free.R.id.ownerLabel);
        itemView.setOnClickListener(this::onItemClick);
    }

    public rx.Observable<String> getSelectionStream() {
        // Exposed as a plain Observable so callers can subscribe but cannot push values.
        return selectionSubject.asObservable();
    }

    private void onItemClick(View v) {
        checkBox.toggle();
        // Only the id is sent, not whether the box is now checked, so subscribers must track the
        // toggle themselves.
        selectionSubject.onNext(locker.lockerId);
    }

    public void bind(Locker locker) {
        this.locker = locker;
        nameView.setText(locker.name);
        AccountInfo user = AccountSession.getInstance().getAccountInfo();
        // The owner label is shown only when the current account owns this locker.
        ownerLabel.setVisibility(AccountInfo.isOwner(user, locker) ? View.VISIBLE : View.GONE);

        Drawable placeholder = ContextCompat.getDrawable(getContext(), com.evvalor.apps.coachseye.free.R.drawable.default_team_logo);
        // The image comes from the logo URL if there is one, otherwise from a local recording
        // whose cloud id matches the locker id, and otherwise is the default logo.
        if (this.locker.logoImageUrl != null) {
            Glide.with(getContext())
                .load(this.locker.logoImageUrl)
                .placeholder(placeholder)
                .into(image);
        } else {
            Recording recording = RecordingStore.getRecordingByCloudId(this.locker.lockerId);
            if (recording != null) {
                recording.createImageRequest(itemView.getContext())
                    .error(placeholder)
                    .thumbnail(recording.createThumbnailRequest(getContext(), placeholder))
                    .into(image);
            } else {
                // The clear cancels any load started for an earlier bind of this recycled row, so
                // a late image cannot replace the placeholder.
                Glide.clear(image);
                image.setImageDrawable(placeholder);
            }
        }

    }


    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
