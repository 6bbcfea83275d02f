package com.evvalor.androideye.resources;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.evvalor.androideye.ActionBarHelper;

import java.util.List;

/**
 * A list fragment that shows DrawerItems and sets the action bar title
 */
public abstract class DrawerListFragment extends ListFragment {
    
    private ActionBarHelper actionBarHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // createItems runs each time the view is created, so items are rebuilt after view
        // recreation.
        setListAdapter(new DrawerItemAdapter(getActivity(), createItems()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper is created before the title changes, and onStop calls restore() on it.
        actionBarHelper = new ActionBarHelper(((AppCompatActivity) getActivity()).getSupportActionBar());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getScreenTitle());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (actionBarHelper != null) {
            actionBarHelper.restore();
        }
    }

    /**
     * Name of the screen to display in the action bar
     */
    protected abstract String getScreenTitle();

    /**
     * Items to display in this list
     */
    protected abstract List<DrawerItem> createItems();
}
