/*
 * Shows the alert list from a cursor loader (id 0) in a RecyclerView and writes ViewedState
 * changes back through the alert content provider. Swiping items sets their ViewedState to 3 and
 * offers an undo snackbar that writes 2; the dismiss-all dialog writes 3 with no selection;
 * leaving the screen writes 2 to every row not at 3. Between onResume and onPause a content
 * observer restarts the loader on alert or locker changes, so each write shows up through a fresh
 * query rather than by editing the adapter. onLoadFinished hands the cursor to showAlerts, which
 * replaces the adapter contents and toggles the empty and progress views.
 */
package com.evvalor.androideye.notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.android.db.b.c;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Joiner;
import com.evvalor.androideye.ActivityBars;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.Alert;
import com.evvalor.androideye.data.AlertContentProvider;
import com.evvalor.androideye.data.AlertCursorLoader;
import com.evvalor.androideye.gallery.alerts.AlertAdapter;
import com.evvalor.androideye.views.RecyclerItemTouchHelper;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.MultiSelectTouchListener;

import java.util.Collections;

/**
 * A fragment that displays the user's alerts.
 */
public class AlertsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MultiSelectTouchListener.SelectionListener<RecyclerView>
{
    private View emptyView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * The Handler binds onChange to the looper of the thread that constructs the fragment, so the
     * loader restart runs there.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            // Reload the list on any alert change, and on local video changes matching code 707.
            if (AlertContentProvider.uriMatcher.match(uri) != UriMatcher.NO_MATCH || LocalVideosProvider.uriMatcher.match(uri) == 707)
            {
                getLoaderManager().restartLoader(0, null, AlertsFragment.this);
            }
        }
    };

    /**
     * Public and static with the default constructor, so the fragment manager can recreate the
     * dialog after a configuration change.
     */
    public static class DismissAllDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.alerts_dismiss_all_dialog_title));
            builder.setPositiveButton(android.R.string.yes, this);
            builder.setNegativeButton(android.R.string.cancel, null);

            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ContentValues values = new ContentValues();
            values.put("ViewedState", 3);
            // A null selection and null arguments leave the update unnarrowed, so every row the
            // provider holds receives ViewedState 3.
            getActivity().getContentResolver().update(AlertContentProvider.getContentUri(), values, null, null);
        }
    }

    @Override
    public boolean isSwipeable(int position)
    {
        // Swipes are refused during a layout pass or any scroll, so adapter positions stay stable
        // while a dismissal is being chosen.
        return !recyclerView.isComputingLayout()
                && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public void onItemsDismissed(MultiSelectTouchListener.SelectionSource<RecyclerView> selectionSource, int[] items)
    {
        String[] selectionArgs = new String[items.length];
        for (int i = 0; i < items.length; i++)
        {
            // The provider is addressed by _id, so each adapter position is mapped to its row id.
            selectionArgs[i] = Long.toString(getAlertsAdapter().getItemId(items[i]));
        }

        // One placeholder per id: two dismissed items give "_id IN (?,?)" with their two ids as
        // the arguments.
        String selection = String.format("%s IN (%s)",
                "_id",
                Joiner.on(',').join(Collections.nCopies(selectionArgs.length, "?")));

        // Built before the update because the single-item message reads the alert at its adapter
        // position, which a reload replaces.
        showUndoSnackbar(items, selectionArgs, selection);

        ContentValues values = new ContentValues();
        values.put("ViewedState", 3);
        getActivity().getContentResolver().update(AlertContentProvider.getContentUri(), values, selection, selectionArgs);
    }

    private void showUndoSnackbar(int[] items, String[] selectionArgs, String selection)
    {
        String msg;
        if (items.length == 1)
        {
            Alert alert = getAlertsAdapter().getAlert(items[0]);
            msg = getString(R.string.dismissed_item, alert.alertText);
        }
        else
        {
            msg = getString(R.string.dismissed_items, items.length);
        }

        // The undo action captures the same selection and arguments, so it touches exactly the
        // rows this dismissal changed.
        Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, v -> undoDismiss(selection, selectionArgs, v))
                .show();
    }

    private void undoDismiss(String selection, String[] selectionArgs, View v)
    {
        ContentValues undo = new ContentValues();
        // Undo writes 2, not the rows' earlier values, so restored alerts come back in the state
        // markAlertsViewed sets.
        undo.put("ViewedState", 2);
        getActivity().getContentResolver().update(AlertContentProvider.getContentUri(), undo, selection, selectionArgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View content = inflater.inflate(R.layout.alert, container, false);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        emptyView = view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) ViewUtils2.findChildView(view, android.R.id.list);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AlertAdapter());

        // The touch listener reports swipes back through isSwipeable and onItemsDismissed, and the
        // scroll listener below is given the same touch listener.
        MultiSelectTouchListener multiSelectTouchListener = new MultiSelectTouchListener<RecyclerView>(new RecyclerItemTouchHelper(recyclerView), this);
        recyclerView.setOnTouchListener(multiSelectTouchListener);
        recyclerView.addOnScrollListener(new RecyclerItemTouchHelper.SelectionScrollListener(multiSelectTouchListener));
        recyclerView.setRecyclerListener(new RecyclerItemTouchHelper.ViewRecycleListener());

        // initLoader reuses a surviving loader with id 0; onResume restarts it anyway to force a
        // fresh query.
        getLoaderManager().initLoader(0, null, this);
        setHasOptionsMenu(true);
    }

    private AlertAdapter getAlertsAdapter()
    {
        return (AlertAdapter) recyclerView.getAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return new AlertCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        showAlerts(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.alerts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.dismiss_all:
            {
                DismissAllDialogFragment fragment = new DismissAllDialogFragment();
                fragment.show(getChildFragmentManager(), "dismissAll");
                return true;
            }
            default:
                // Unhandled items return false so other menu handlers can take them.
                return false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restarting on each resume picks up changes made while the observer was unregistered.
        getLoaderManager().restartLoader(0, null, this);

        ContentResolver cr = getActivity().getContentResolver();
        // Passing true also matches descendant URIs, so item-level changes under either root
        // trigger onChange.
        cr.registerContentObserver(AlertContentProvider.getContentUri(), true, contentObserver);
        cr.registerContentObserver(LocalVideosProvider.LockerUris.lockersUri, true, contentObserver);
        ActivityBars.setTitle(getActivity(), R.string.drawer_notifications);
        ActivityBars.setSubtitle(getActivity(), (String) null);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ContentResolver cr = getActivity().getContentResolver();
        // Unregistered before markAlertsViewed, so that update does not trigger a reload of a
        // paused fragment.
        cr.unregisterContentObserver(contentObserver);
        markAlertsViewed();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaching the adapter drops it along with the destroyed view; onViewCreated installs a
        // new one.
        recyclerView.setAdapter(null);
    }

    private void markAlertsViewed()
    {
        ContentValues values = new ContentValues();
        values.put("ViewedState", 2);
        // Rows already at 3 are excluded, so dismissed alerts are not brought back to 2 by leaving
        // the screen.
        String[] selectionArgs = new String[]{Integer.toString(3)};
        getActivity()
                .getContentResolver()
                .update(AlertContentProvider.getContentUri(), values, "ViewedState != ?", selectionArgs);
    }

    public void showAlerts(Loader<Cursor> loader, Cursor data)
    {
        progressBar.setVisibility(View.GONE);
        getAlertsAdapter().setAlerts(new c(data).b(Alert::fromCursor));
        // The empty view follows this cursor's row count and is shown only when the query returned
        // no rows.
        emptyView.setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
