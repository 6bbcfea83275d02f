/*
 * Fragment that shows three horizontal lists (colors, basic tools and premium tools) and keeps the
 * user's choice in one shared ToolStyle. Each adapter is built with this fragment. setTool and
 * setColor change the settings, save them as defaults, refresh all three adapters and then hand
 * the settings to selectionSubject, which observeSettings exposes to observers. setSettings must
 * run before setTool or setColor, and onViewCreated must run before refreshColors or release.
 */
package com.evvalor.androideye.critique.toolpanel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvalor.androideye.Releasable;
import com.evvalor.androideye.adapters.AdapterUtils;
import com.evvalor.androideye.critique.ToolStyle;
import com.evvalor.androideye.config.features.FeatureFlag;
import com.evvalor.androideye.layoutmanager.HorizontalFillLayoutManager;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.ViewFinder;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import rx.a_2;
import rx.subjects.a;

public class ToolSetup extends Fragment implements Releasable {

    /**
     * Receives the current settings object each time publishChange runs.
     */
    final private a<ToolStyle> selectionSubject = a.n();
    /**
     * Null until setSettings runs; setTool and setColor dereference it without a check.
     */
    ToolStyle settings;
    /**
     * The three adapters are assigned only in onViewCreated.
     */
    private ColorToolAdapter colorAdapter;
    private ToolListAdapter basicAdapter;
    private ToolListAdapter premiumAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView colorRecycler = (RecyclerView) ViewFinder.find(view, R.id.recyclerview_color);
        RecyclerView basicRecycler = (RecyclerView) ViewFinder.find(view, R.id.recyclerview_basic);
        RecyclerView premiumRecycler = (RecyclerView) ViewFinder.find(view, R.id.recyclerview_premium);

        colorAdapter = new ColorToolAdapter(this);
        colorRecycler.a(new HorizontalFillLayoutManager(view.getContext(), false));
        colorRecycler.a(colorAdapter);

        // The basic and premium lists share the ToolListAdapter type and differ only in their id
        // collections; every id used here is also a key in ToolIconMap.
        basicAdapter = new ToolListAdapter(this, basicToolIds());
        basicRecycler.a(new HorizontalFillLayoutManager(view.getContext(), false));
        basicRecycler.a(basicAdapter);

        premiumAdapter = new ToolListAdapter(this, premiumToolIds());
        premiumRecycler.a(new HorizontalFillLayoutManager(view.getContext(), false));
        premiumRecycler.a(premiumAdapter);
    }

    /**
     * Returns a fixed-size list in display order. Its ids map in ToolIconMap to the rectangle,
     * circle, line, arrow and freehand icons.
     */
    private Collection<Integer> basicToolIds() {
        return Arrays.asList(
                4,
                1,
                2,
                5,
                0
        );
    }

    /**
     * A new list is built on each call, so the flag is read when the view is created. With
     * ENABLE_DOTS_TOOL off the list holds three ids (8, 1000, 1001); with it on, 1002 is added
     * last for four.
     */
    private Collection<Integer> premiumToolIds() {
        LinkedList<Integer> result = new LinkedList<Integer>();
        result.add(8);
        result.add(1000);
        result.add(1001);
        if (FeatureFlag.ENABLE_DOTS_TOOL.isEnabled()) {
            result.add(1002);
        }
        return result;
    }

    public void refreshColors() {
        colorAdapter.b();
    }

    @Override
    public void release() {
        // Nothing is freed here. Each adapter is passed to AdapterUtils.refresh and stays
        // assigned, so release can run many times.
        AdapterUtils.refresh(colorAdapter);
        AdapterUtils.refresh(basicAdapter);
        AdapterUtils.refresh(premiumAdapter);
    }

    public void setSettings(ToolStyle toolStyle) {
        // Stores the caller's object itself, so setTool and setColor later change that same
        // ToolStyle instance.
        settings = toolStyle;
        release(); //Refresh the adapters with the new settings
    }

    public void setTool(int toolType) {
        // The tool type is changed and saved before publishChange, so the adapters refresh and
        // observers receive settings that already hold the new tool.
        settings.setToolType(toolType);
        settings.saveDefaults(getContext());

        publishChange();
    }

    public void setColor(int color) {
        // Logs the color as hex together with its red, green, blue and alpha components.
        Logger.d(this, "setColor: #%8x - r: %d g: %d b: %d a: %d", color, Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));

        settings.setColor(color);
        settings.saveDefaults(getActivity());

        publishChange();
    }

    private void publishChange() {
        //refresh adapters
        release();

        // The same settings instance is emitted on every change.
        selectionSubject.a_(settings);
    }

    //Emits the settings whenever the tool or color changes
    public a_2<ToolStyle> observeSettings() {
        return selectionSubject.c();
    }

}
