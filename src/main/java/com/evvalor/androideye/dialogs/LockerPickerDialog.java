/*
 * Base dialog for choosing lockers; subclasses supply the count shown in the title and receive the
 * chosen lockers. onCreateDialog inflates the list, restores the selection from saved state or
 * else from stored defaults, starts a loader and builds the dialog. Loaded lockers reach
 * setLockers, which drops delete-only ones. onResume attaches the button handlers once the dialog
 * exists. Saving requires device registration, may store the selection as the new default, and
 * passes it to onLockersChecked; skipping passes an empty selection. Dismissal finishes the host
 * activity while finishOnDismiss is true.
 */
package com.evvalor.androideye.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.android.db.c.c;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.cloud.device.DeviceUnregisteredDialog;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.content.LockerQuery;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.gallery.LockerAdapter;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.preferences.DefaultLockerStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract public class LockerPickerDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<Locker>>
{
    protected RecyclerView lockerRecycler;
    protected TextView empty;
    protected CheckBox saveAsDefault;
    protected LockerAdapter adapter;
    /**
     * Read in onDismiss; setting it to false keeps the host activity running after the dialog
     * closes.
     */
    protected boolean finishOnDismiss = true;
    /**
     * Holds the locker ids saved with the save-as-default box ticked, and seeds the selection when
     * there is no saved state.
     */
    protected DefaultLockerStore defaultStore = new DefaultLockerStore(AndroidEyeApplication.getInstance(), "com.evvalor.androideye.footage.FinalizeCameraFootageDialog.DEFAULT_LOCKERS");
    /**
     * Kept so onResume can reach the action buttons; assigned in onCreateDialog.
     */
    protected MaterialDialog dialog;

    @Override
    public void onLoadFinished(Loader<List<Locker>> loader, List<Locker> data)
    {
        setLockers(loader, data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.finalize_camera_footage, null);
        lockerRecycler = (RecyclerView) ViewUtils2.findChildView(view, R.id.lockerRecycler);
        empty = (TextView) ViewUtils2.findChildView(view, R.id.empty);
        saveAsDefault = (CheckBox) ViewUtils2.findChildView(view, R.id.saveAsDefaultCheckBox);

        lockerRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LockerAdapter();
        lockerRecycler.setAdapter(adapter);

        // Saved state wins over defaults, so a rotation keeps the user's current picks. The
        // default store is used only on a fresh dialog and only when it holds at least one id.
        if (BundleUtils.hasKey(savedInstanceState, SELECTED_LOCKERS))
        {
            adapter.setSelectedIds(savedInstanceState.getStringArrayList(SELECTED_LOCKERS));
        }
        else if (defaultStore.getValues().size() > 0)
        {
            adapter.setSelectedIds(defaultStore.getValues());
        }

        // Loader id 0 with no arguments. On recreation initLoader reconnects to the existing
        // loader instead of starting another, and its list arrives in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        dialog =
                new MaterialDialog.Builder(getActivity())
                        .title(getResources().getQuantityString(R.plurals.finalize_camera_footage_dialog_title, getLockerCount(), getLockerCount()))
                        .customView(view, false)
                        .positiveText(R.string.add)
                        .negativeText(R.string.camera_locker_picker_skip)
                        .autoDismiss(true)
                        .build();


        // Each onChanged notification from the adapter refreshes the positive button label through
        // the fragment's current dialog.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                updateAddButton((MaterialDialog) getDialog());
            }
        });
        // Called once directly so the label already matches any selection restored above.
        updateAddButton(dialog);
        return dialog;
    }

    /**
     * With 2 lockers selected the button shows the plural wording for 2; with none selected its
     * text is set to null.
     */
    private void updateAddButton(MaterialDialog materialDialog)
    {
        if (materialDialog != null)
        {
            int count = adapter.getSelectedLockers().size();
            if (count > 0)
            {
                materialDialog
                        .setActionButton(DialogAction.POSITIVE, getResources()
                                .getQuantityString(R.plurals.add_to_n_lockers, count, count));
            }
            else
            {
                materialDialog.setActionButton(DialogAction.POSITIVE, null);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Handlers are attached here, after onCreateDialog has built the dialog, so each press
        // goes to onClickSave or onClickCancel. onClickSave dismisses only once the registration
        // check passes.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(this::onClickSave);
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(this::onClickCancel);
        AccountSession.getInstance().refresh(getActivity());
    }

    private static final String SELECTED_LOCKERS = "com.evvalor.androideye.footage.FinalizeCameraFootageDialog.EXTRA_SELECTED_LOCKERS";

    private List<String> getSelectedLockerIds()
    {
        return this.adapter.getSelectedLockers().transform(
                new Function<Locker, String>()
                {
                    public String apply(Locker locker)
                    {
                        return locker.lockerId;
                    }
                }).toList();
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        // The Bundle API takes only an ArrayList here, so the immutable id list is copied;
        // onCreateDialog reads it back under the same key.
        state.putStringArrayList(SELECTED_LOCKERS, new ArrayList<>(getSelectedLockerIds()));
    }

    private void onClickSave(View view)
    {
        // An unregistered device gets an explanatory dialog instead, and neither the default store
        // nor the subclass callback is touched.
        if (!DeviceRegistrationClient.registrationFlag.getValue())
        {
            DeviceUnregisteredDialog.newInstance(getString(R.string.finalize_requires_device_registration))
                    .show(getParentFragmentManager(), null);
        }
        else {

            if (saveAsDefault.isChecked())
            {
                // The default is replaced only when the box is ticked. Saving an empty selection
                // this way stores an empty list, which the next dialog treats as having no
                // default.
                defaultStore.setValues(getSelectedLockerIds());
            }
            this.onLockersChecked(this.adapter.getSelectedLockers());
            this.dismiss();
        }
    }

    private void onClickCancel(View view)
    {
        // Skipping reports an empty selection, which ImportFootageDialog handles by starting the
        // importer with no lockers.
        this.onLockersChecked(FluentIterable.from(Collections.<Locker>emptyList()));
        this.dismiss();
    }

    @Override
    public Loader<List<Locker>> onCreateLoader(int id, Bundle args)
    {
        // The lambda builds a Locker from each cursor it is given; the finished list is delivered
        // to onLoadFinished.
        return c.a(RecordingStore.getCurrentUserLockerUri())
                .b(LockerQuery.PROJECTION)
                .a(cursor -> new Locker(cursor, null))
                .a(AndroidEyeApplication.getInstance());
    }

    public void setLockers(Loader<List<Locker>> result, List<Locker> data)
    {
        FluentIterable<Locker> lockerList = FluentIterable.from(data);
        // Lockers with delete-only access are filtered out, so they never appear as choices.
        adapter.setLockers(lockerList
                .filter(new Predicate<Locker>()
                {
                    public boolean apply(Locker locker)
                    {
                        return !locker.hasDeleteOnlyAccess();
                    }
                })
                .toList());
    }

    @Override
    public void onLoaderReset(Loader<List<Locker>> loader)
    {
        // Empties the adapter when the loader resets, so no lockers from discarded data stay
        // listed.
        adapter.setLockers(Collections.<Locker>emptyList());
    }

    protected abstract int getLockerCount();

    protected abstract void onLockersChecked(FluentIterable<Locker> selectedLockers);

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (finishOnDismiss)
        {
            Activity activity = getActivity();
            // The null and isFinishing checks skip finishing when the fragment is detached or the
            // activity is already closing.
            if (activity != null && !activity.isFinishing())
            {
                activity.finish();
            }
        }
    }
}
