/*
 * Hosts the tool panel as a RecyclerView built in code, attaches a ToolPanelAdapter once the view
 * exists, and refreshes that adapter through AdapterUtils when run as an Action. The adapter
 * field, and so getAdapter, is null until onViewCreated has run.
 */
package com.evvalor.androideye.critique.toolpanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.evvalor.androideye.Action;
import com.evvalor.androideye.adapters.AdapterUtils;
import com.evvalor.androideye.critique.AnalyzeActivity;

public class ToolPanelFragment extends Fragment
    implements Action {

    private ToolPanelAdapter adapter;

    public ToolPanelFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new RecyclerView(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fails with IllegalStateException unless the host is an AnalyzeActivity, which the
        // adapter reads tools and undo state from.
        Preconditions.checkState(getActivity() instanceof AnalyzeActivity);
        adapter = new ToolPanelAdapter((AnalyzeActivity)getActivity());
        RecyclerView recyclerView = (RecyclerView)view;
        recyclerView.setAdapter(adapter);
        // Reverse layout places position 0 (redo, when shown) at the bottom, with later rows
        // stacked above it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
    }

    @Override
    public void perform() {
        AdapterUtils.notifyAdapter(adapter);
    }

    public ToolPanelAdapter getAdapter() {
        return adapter;
    }
}
