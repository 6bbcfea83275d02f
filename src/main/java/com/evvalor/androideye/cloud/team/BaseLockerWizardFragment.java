/*
 * Base for one locker wizard screen. It keeps a stepFinished flag across state saves and reports
 * an analytics exit event from onDestroy unless finishWizard set the flag first. It also owns an
 * Rx subscription set that subclasses fill and that is cleared on destroy. Subclasses supply the
 * exit point label, and the entry point comes from the fragment arguments.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.analytics.Analytics;

/**
 * Base fragment for a single view in locker wizard
 */
public abstract class BaseLockerWizardFragment extends Fragment {

    private static final String EXTRA_WIZARD_STEP_FINISHED =
            "com.evvalor.androideye.cloud.team.LockerWizardFragment.EXTRA_WIZARD_STEP_FINISHED";
    private static final String EXTRA_WIZARD_ENTRY_POINT =
            "com.evvalor.androideye.cloud.team.LockerWizardFragment.EXTRA_WIZARD_ENTRY_POINT";

    /**
     * Subclasses add their background work here; clear() in onDestroy unsubscribes it so no result
     * callback reaches a destroyed fragment.
     */
    protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    protected boolean stepFinished;

    /**
     * stepFinished comes from the saved state, else from the fragment arguments, and is false
     * when the key is absent.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        stepFinished = BundleUtils.get(savedInstanceState != null ? savedInstanceState : getArguments(),
                EXTRA_WIZARD_STEP_FINISHED, Boolean.FALSE);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here so that onViewStateRestored reads the flag back from the saved state
        // instead of from the arguments.
        outState.putBoolean(EXTRA_WIZARD_STEP_FINISHED, stepFinished);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set only by finishWizard, so closing the wizard any other way is logged as
        // an exit with this screen's exit point.
        if (!stepFinished) {
            Analytics.track(
                    Events.LockerWizard.EXITED,
                    "Exit Point", getExitPoint(),
                    "Source", getEntryPoint(),
                    "Account Type", AccountSession.getInstance().getAccountInfo().type);
        }
        subscriptions.clear();
    }

    protected void finishWizard() {
        // Set before finish() so that the onDestroy that follows skips the exit event.
        stepFinished = true;
        Activity activity = getActivity();
        if (null != activity) {
            activity.finish();
        }
    }

    protected String getEntryPoint() {
        return BundleUtils.get(getArguments(), EXTRA_WIZARD_ENTRY_POINT, "Add Team");
    }

    protected abstract String getExitPoint();

}
