package com.evvalor.androideye.critique;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.evvalor.androideye.animation.BoundsAnimator;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;
import com.evvalor.widget.ScrubWheel;
import com.evvalor.widget.VideoProgressBar;

/**
 * Fragment managing two {@link ScrubWheel}s with their progress bars, along with the lock button.
 */
public class DoubleScrubWheelFragment extends ScrubWheelFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * The same key is used for both the fragment arguments and the saved instance state.
     */
    private static final String EXTRA_IS_LOCKED = "com.evvalor.androideye.critique.DoubleScrubWheelFragment.EXTRA_IS_LOCKED";

    private ToggleButton lockButton;

    /**
     * Create a new {@link DoubleScrubWheelFragment} with the provided locked state.
     *
     * @param isLocked initial locked state for the lock button
     *
     * @return {@link DoubleScrubWheelFragment} with locked state.
     */
    public static DoubleScrubWheelFragment newInstance(boolean isLocked){
        // The locked state travels in the arguments, so it is still there when the framework
        // recreates the fragment.
        return Fragments.withArguments(
                new DoubleScrubWheelFragment(), BundleUtils.bundleOf(
                        EXTRA_IS_LOCKED,
                        isLocked
                )
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view =  inflater.inflate(R.layout.scrub_wheel_layout_double, null);

        // Order matters: index 0 is the first track's bar and index 1 the second's, matching
        // getProgressBar and getScrubWheel.
        progressBars.add((VideoProgressBar) view.findViewById(R.id.playbackProgress1));
        progressBars.add((VideoProgressBar) view.findViewById(R.id.playbackProgress2));

        scrubWheels.add((ScrubWheel) view.findViewById(R.id.scrubWheel1));
        scrubWheels.add((ScrubWheel) view.findViewById(R.id.scrubWheel2));

        lockButton = (ToggleButton) view.findViewById(R.id.scrubWheelLock);

        // Saved state takes precedence over the creation arguments. The arguments default to
        // unlocked.
        if (bundle != null) {
            // Set before the listener is attached at the line below, so the initial state neither
            // animates nor notifies the activity.
            lockButton.setChecked(bundle.getBoolean(EXTRA_IS_LOCKED));
        } else {
            lockButton.setChecked(BundleUtils.get(getArguments(), EXTRA_IS_LOCKED, false));
        }

        lockButton.setOnCheckedChangeListener(this);

        // The frames are only position targets for BoundsAnimator, so they are made transparent.
        clearBackgrounds(view);
        applyFlatStyle(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read from the button, so it reflects any toggling the user did after creation.
        outState.putBoolean(EXTRA_IS_LOCKED, isLocked());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied without animation, so the restored state appears immediately.
        if (isLocked()) {
            applyLockedLayout(getView(), false);
        } else {
            applyUnlockedLayout(getView(), false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A user toggle animates the views to their new positions.
        if (isChecked) {
            applyLockedLayout(getView(), true);
        } else {
            applyUnlockedLayout(getView(), true);
        }

        // Notify the listener, if it exists.
        if (getActivity() != null && getActivity() instanceof LockStateListener) {
            ((LockStateListener) getActivity()).onLockChanged(isChecked);
        }
    }

    /**
     * Check if the lock is set.
     *
     * @return true if locked is set.
     */
    public boolean isLocked() {
        // Valid only after onCreateView has run; before that lockButton is null.
        return lockButton.isChecked();
    }

    public ToggleButton getLockButton() {
        return lockButton;
    }

    private VideoProgressBar getProgressBar(int index) {
        return progressBars.get(index);
    }

    private ScrubWheel getScrubWheel(int index) {
        return scrubWheels.get(index);
    }

    public void clearBackgrounds(View view) {
        // Every id listed must exist in the inflated layout, otherwise findViewById returns null
        // and the loop throws.
        int[] backgroundViews = new int[]{
                R.id.frame_locked_progress_1,
                R.id.frame_locked_progress_2,
                R.id.frame_locked_scrub_1,
                R.id.frame_locked_scrub_2,
                R.id.frame_locked_lock_button,
                R.id.frame_locked_progress_spacer,
                R.id.frame_unlocked_progress_1,
                R.id.frame_unlocked_progress_2,
                R.id.frame_unlocked_scrub_1,
                R.id.frame_unlocked_scrub_2,
                R.id.frame_unlocked_lock_button,
        };

        for (int viewId : backgroundViews) {
            // 0 is fully transparent.
            view.findViewById(viewId).setBackgroundColor(0);
        }
    }

    /**
     * Apply a tint to a {@link ToggleButton} compound drawables matching a certain color.
     * @param toggleButton button to tint.
     * @param color color to tint the drawables.
     */
    private void tintButton(ToggleButton toggleButton, int color) {
        // getCompoundDrawables always returns four slots (left, top, right, bottom), and unused
        // slots are null.
        for (Drawable buttonDrawable : toggleButton.getCompoundDrawables()) {
            if (buttonDrawable == null) {
                continue;
            }

            // Note: mutate() is necessary in this case as we sometimes receive the same drawable reference shared
            // for all compound drawables. Mutate gives us copies so that each color can be individually set.
            buttonDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Apply the locked layout to the provided view containing the scrub wheels.
     *
     * @param scrubWheelsContainer view that contains the scrub wheels.
     * @param animate should the layout animate to the locked state.
     */
    private void applyLockedLayout(View scrubWheelsContainer, boolean animate) {
        // Locked mode stops the wheels from looping and tints the lock button with the accent
        // color. It targets the frame_locked_* frames.
        updateBackgroundHeight(scrubWheelsContainer, true);

        ScrubWheel primary = getScrubWheel(0);
        ScrubWheel secondary = getScrubWheel(1);

        primary.setLooping(false);
        secondary.setLooping(false);

        // Change the compound drawable color instead of toggling different child elements.
        tintButton(lockButton, ContextCompat.getColor(getActivity(), R.color.accent));

        // Both branches move the same five views to the same five frames. Keep the two lists in
        // step when adding a view.
        if (animate) {
            // Animate the views to their locked state.
            new BoundsAnimator(primary, (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_scrub_1)).animate();
            new BoundsAnimator(secondary, (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_scrub_2)).animate();
            new BoundsAnimator(getLockButton(), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_lock_button)).animate();
            new BoundsAnimator(getProgressBar(0), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_progress_1)).animate();
            new BoundsAnimator(getProgressBar(1), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_progress_2)).animate();
        } else {
            // Copy the layout params to avoid any animations.
            new BoundsAnimator(primary, (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_scrub_1)).copyLayoutParams();
            new BoundsAnimator(secondary, (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_scrub_2)).copyLayoutParams();
            new BoundsAnimator(getProgressBar(0), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_progress_1)).copyLayoutParams();
            new BoundsAnimator(getProgressBar(1), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_progress_2)).copyLayoutParams();
            new BoundsAnimator(getLockButton(), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_locked_lock_button)).copyLayoutParams();
        }
    }

    /**
     * Apply the unlocked layout to the provided view containing the scrub wheels.
     *
     * @param scrubWheelsContainer view that contains the scrub wheels.
     * @param animate should the layout animate to the unlocked state.
     */
    private void applyUnlockedLayout(View scrubWheelsContainer, boolean animate){
        // Unlocked mode is the mirror image: the wheels loop, the button is white, and the
        // frame_unlocked_* frames are the targets.
        updateBackgroundHeight(scrubWheelsContainer, false);

        ScrubWheel primary = getScrubWheel(0);
        ScrubWheel secondary = getScrubWheel(1);

        primary.setLooping(true);
        secondary.setLooping(true);

        // Change the compound drawable color instead of toggling different child elements.
        tintButton(lockButton, Color.WHITE);

        if (animate) {
            new BoundsAnimator(primary, (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_scrub_1)).animate();
            new BoundsAnimator(secondary, (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_scrub_2)).animate();
            new BoundsAnimator(getProgressBar(0), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_progress_1)).animate();
            new BoundsAnimator(getProgressBar(1), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_progress_2)).animate();
            new BoundsAnimator(getLockButton(), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_lock_button)).animate();
        } else {
            // Copy the layout params to avoid any animations.
            new BoundsAnimator(primary, (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_scrub_1)).copyLayoutParams();
            new BoundsAnimator(secondary, (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_scrub_2)).copyLayoutParams();
            new BoundsAnimator(getProgressBar(0), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_progress_1)).copyLayoutParams();
            new BoundsAnimator(getProgressBar(1), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_progress_2)).copyLayoutParams();
            new BoundsAnimator(getLockButton(), (ViewGroup) scrubWheelsContainer.findViewById(R.id.frame_unlocked_lock_button)).copyLayoutParams();
        }
    }

    /**
     * Update the height of the background for the scrub wheel styling.
     *
     * @param scrubWheelContainer parent of the locked/unlocked layouts that contain the actual height parameters.
     * @param locked <code>true</code> if the locked layout should be updated.
     */
    private void updateBackgroundHeight(View scrubWheelContainer, boolean locked){
        // Grab the height for the entire content of the unlocked/locked scrubwheel container.
        float height = getResources().getDimension(R.dimen.analyzer_scrubwheel_height) +
                getResources().getDimension(R.dimen.progress_bar_height);

        // The locked layout has a second progress bar.
        if (locked) {
            // For example, a 48 wheel with a 4 bar gives 52 when unlocked and 56 when locked. The
            // int cast below drops any fraction.
            height += getResources().getDimension(R.dimen.progress_bar_height);
        }

        // Finally, update the background height. Note that the height is used directly as it's specifically defined:
        // - unlocked: 1 progress bar + 1 scrub wheel
        // - locked: 2 progress bars + 1 scrub wheel
        scrubWheelContainer.findViewById(R.id.scrubWheelBackground).getLayoutParams().height = (int) height;
    }

    /**
     * Implemented by the owning activity to be notified when the lock state changes.
     */
    public interface LockStateListener{
       /**
        * Receives the new checked state on every change after the view is set up, but not for the
        * initial restored state.
        */
       void onLockChanged(boolean locked);
    }
}
