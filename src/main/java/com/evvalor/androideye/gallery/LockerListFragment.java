package com.evvalor.androideye.gallery;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.team.LockerWizardNameFragment;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.content.LockerQuery;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;
import com.getbase.android.db.c.c;

import java.util.Collections;
import java.util.List;

/**
 * The user's lockers, kept up to date as they change on the device, with a button that starts the
 * wizard creating a team locker. Subclasses choose the adapter and which lockers show.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LockerListFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    protected RecyclerView recyclerView;
    protected LockerOrdering lockerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.locker_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = ViewUtils2.findChildView(view, R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        lockerAdapter = createAdapter();
        recyclerView.setAdapter(lockerAdapter);
        ViewUtils2.findChildView(view, R.id.floating_plus_button).setOnClickListener(v -> addLocker());
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * The adapter of the list; by default every locker in name order.
     */
    protected LockerOrdering createAdapter() {
        return new LockerOrdering();
    }

    private void addLocker() {
        Intent wizard = GenericFragmentActivity.createIntent(requireActivity(), LockerWizardNameFragment.class, true);
        startActivity(wizard);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final ContentResolver resolver = requireContext().getContentResolver();
        // The provider tells of changes to lockers, their members and videos under lockers/.
        return c.a(RecordingStore.getCurrentUserLockerUri())
                .b(LockerQuery.PROJECTION)
                .b(LocalVideosProvider.LockerUris.lockersUri)
                .a(cursor -> new Locker(cursor, RecordingStore.getLockerQuery(resolver, cursor)))
                .a(requireContext());
    }

    /**
     * The loader delivers the lockers as a List of Locker.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        onLockersLoaded(loader, (List<Locker>) data);
    }

    public void onLockersLoaded(Loader<List<Locker>> loader, List<Locker> lockers) {
        lockerAdapter.setLockers(lockers);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        lockerAdapter.setLockers(Collections.<Locker>emptyList());
    }
}
