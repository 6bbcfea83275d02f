/*
 * Builds the tool setup screen from a row of palette colors and two rows of drawing-tool modes,
 * each a RecyclerView with its own adapter. The screen edits one ToolConfig given through
 * setSelected. Tapping a mode or color writes the value into that config, saves it, redraws all
 * three lists and pushes the config to subscribers of getSelectionObservable. Tool icons are
 * tinted with the selected config's color, which is why each change refreshes every adapter. A
 * color picker dialog opens from the extra last color item or from a long press on a color.
 */
package com.evvalor.androideye.critique.toolpanel;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.Action;
import com.evvalor.androideye.adapters.AdapterUtils;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.critique.ToolConfig;
import com.evvalor.androideye.layoutmanager.HorizontalFillLayoutManager;
import com.evvalor.androideye.pickers.ColorPickerDialog;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ToolSetupFragment extends Fragment implements Action {

    /**
     * A BehaviorSubject hands each new subscriber the most recent config pushed, so a late
     * subscriber still sees the last edit.
     */
    private final rx.subjects.BehaviorSubject<ToolConfig> selectionSubject = rx.subjects.BehaviorSubject.create();

    private ColorListAdapter colorAdapter;
    private ToolListAdapter basicAdapter;
    private ToolListAdapter premiumAdapter;

    /**
     * Null until setSelected is called; tool and color taps write into it, so setSelected must
     * come first.
     */
    private ToolConfig selected;

    public ToolSetupFragment() {
        // Empty Constructor Required.
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_setup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView colorList = (RecyclerView) ViewUtils2.findRequiredChild(view, R.id.recyclerview_color);
        RecyclerView basicList = (RecyclerView) ViewUtils2.findRequiredChild(view, R.id.recyclerview_basic);
        RecyclerView premiumList = (RecyclerView) ViewUtils2.findRequiredChild(view, R.id.recyclerview_premium);

        colorAdapter = new ColorListAdapter();
        colorList.setLayoutManager(new HorizontalFillLayoutManager(view.getContext(), false));
        colorList.setAdapter(colorAdapter);

        // Basic and premium rows use the same adapter class and differ only in the mode ids they
        // list.
        basicAdapter = new ToolListAdapter(getBasicTools());
        basicList.setLayoutManager(new HorizontalFillLayoutManager(view.getContext(), false));
        basicList.setAdapter(basicAdapter);

        premiumAdapter = new ToolListAdapter(getPremiumTools());
        premiumList.setLayoutManager(new HorizontalFillLayoutManager(view.getContext(), false));
        premiumList.setAdapter(premiumAdapter);
    }

    /**
     * Each mode id listed here needs an icon in ToolViewHolder.TOOL_ICONS, because binding calls
     * setMode, which fails on an unknown id.
     */
    private Collection<Integer> getBasicTools() {
        return Arrays.asList(
            4,
            1,
            2,
            5,
            0
        );
    }

    private Collection<Integer> getPremiumTools() {
        List<Integer> premiumTools = new LinkedList<>();
        premiumTools.add(8);
        premiumTools.add(1000);
        premiumTools.add(1001);

        // Mode 1002 is offered only while the dots-tool preference is on; the preference is read
        // when this list is built during onViewCreated.
        if(PreferenceKeys.CritiqueKeys.ENABLE_DOTS_TOOL.loadValue())
            premiumTools.add(1002);
        return premiumTools;
    }

    /**
     * Needs onViewCreated to have run first, since colorAdapter is created there.
     */
    public void refresh() {
        colorAdapter.reloadColors();
    }

    @Override
    public void perform() {
        // All three lists are redrawn because tool icons carry the selected color and the color
        // row may have changed.
        AdapterUtils.notifyAdapter(colorAdapter);
        AdapterUtils.notifyAdapter(basicAdapter);
        AdapterUtils.notifyAdapter(premiumAdapter);
    }

    /**
     * Replacing the config redraws the lists so the icons take its color; unlike the tap handlers,
     * this does not emit on the selection observable.
     */
    public void setSelected(ToolConfig tool) {
        this.selected = tool;
        perform();
    }


    /** Set the current tool config's mode to the given value, save, and notify. */
    public void onToolSelected(int mode) {
        // Requires a selected config; the mode is saved before the lists are redrawn and
        // subscribers notified.
        selected.setMode(mode);
        selected.save(getContext());
        notifySelection();
    }

    /** Set the current tool config's color to the given value, save, and notify. */
    public void onColorSelected(int color) {
        // Logs the packed ARGB value in hex next to its red, green, blue and alpha components.
        DebugLogger.logDebugIfEnabled(this, "setColor: #%8x - r: %d g: %d b: %d a: %d",
            color, Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));

        selected.setColor(color);
        selected.save(getActivity());
        notifySelection();
    }

    private void notifySelection() {
        perform();
        // perform runs first so the lists already show the new values when the config reaches
        // subscribers.
        selectionSubject.onNext(selected);
    }

    public rx.Observable<ToolConfig> getSelectionObservable() {
        return selectionSubject.asObservable();
    }

    /**
     * Allows the user to select an editing tool (triangle, circle, etc).
     */
    private class ToolListAdapter extends RecyclerView.Adapter {
        /**
         * Holds a copy of the given mode ids, indexed directly by adapter position.
         */
        private List<Integer> items = new ArrayList<>();

        public ToolListAdapter(Collection<Integer> modes) {
            this.items.addAll(modes);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            bindTool((ToolViewHolder) holder, pos);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createToolHolder(parent, viewType);
        }

        public ToolViewHolder createToolHolder(@NonNull ViewGroup parent, int viewType) {
            return new ToolViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.button_tool_setup, parent, false)
            );
        }

        public void bindTool(ToolViewHolder holder, int pos) {
            int mode = items.get(pos);
            holder.setMode(mode);
            // Icons are tinted white while no config is selected, otherwise with the selected
            // config's color, so every tool in a row shares one tint.
            holder.setColor(selected == null ? Color.WHITE : selected.getColor());
            // The mode is captured at bind time, so a recycled holder always reports the mode of
            // its current position.
            holder.button.setOnClickListener(v -> onToolClick(mode, v));
        }

        private void onToolClick(int mode, View v) {
            onToolSelected(mode);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Allows the user to select a color from a list of colors and color gridview palette.
     */
    private class ColorListAdapter extends RecyclerView.Adapter {
        private List<Integer> colors = new ArrayList<>();

        public ColorListAdapter() {
            reloadColors();
        }

        /**
         * Replaces the list with the shared AnalyzeActivity palette and redraws; call it after the
         * palette changes.
         */
        public void reloadColors() {
            colors.clear();
            colors.addAll(AnalyzeActivity.colorPalette.getColors());
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            bindColor((ToolViewHolder) holder, pos);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createColorHolder(parent, viewType);
        }

        public ToolViewHolder createColorHolder(@NonNull ViewGroup parent, int viewType) {
            return new ToolViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.button_tool_setup, parent, false)
            );
        }

        public void bindColor(ToolViewHolder holder, int pos) {
            // The picker item reuses the tool button layout, showing a more icon instead of a
            // color splotch.
            if(getItemViewType(pos) == R.id.colorPicker) {
                holder.button.setImageResource(R.drawable.ic_more_horiz_white_36dp);
                holder.button.setOnClickListener(this::onMoreClick);
            } else {
                int color = colors.get(pos);
                Drawable bg = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.color_splotch);
                // mutate gives this drawable its own state, so tinting one splotch does not
                // recolor others loaded from the same resource.
                bg.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                holder.button.setImageDrawable(bg);
                holder.button.setScaleType(ImageView.ScaleType.FIT_XY);
                int margin = ScaleUnit.DP.toPixels(holder.itemView.getContext(), 4);
                holder.button.setPadding(margin, margin, margin, margin);
                holder.button.setOnClickListener(v -> onColorClick(color, v));
                // Long press is attached only to palette colors, never to the picker item.
                if(isCustomColorsEnabled()) {
                    holder.button.setOnLongClickListener(v -> onColorLongClick(color, pos, v));
                }
            }
        }

        private void onColorClick(Integer color, View view) {
            onColorSelected(color);
        }

        private boolean onColorLongClick(Integer color, int pos, View v) {
            return showColorPicker(color, pos);
        }

        @Override
        public int getItemViewType(int position) {
            // With custom colors on, one extra item follows the palette: for 8 palette colors
            // there are 9 items and position 8 is the picker.
            if(isCustomColorsEnabled() && position == getItemCount() - 1) {
                return R.id.colorPicker;
            }
            return R.id.adapter_item;
        }

        @Override
        public int getItemCount() {
            if(isCustomColorsEnabled())
                return colors.size() + 1;
            return colors.size();
        }

        private ToolConfig getSelected() {
            return selected;
        }

        public void onMoreClick(View view) {
            // Does nothing without a selected config, since the dialog starts from that config's
            // color.
            if (getSelected() != null) {
                Analytics.track(Events.Tools.MORE_COLORS);
                ColorPickerDialog dialog = ColorPickerDialog.newInstance(getSelected().getColor());
                // The dialog needs a FragmentActivity's fragment manager; any other context is
                // rejected with IllegalArgumentException.
                if (!(getContext() instanceof FragmentActivity)) {
                    throw new IllegalArgumentException("Expected FragmentActivity context");
                }
                dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), null);
            }
        }

        public boolean showColorPicker(int color, int index) {
            // Unlike onMoreClick, this seeds the dialog with the pressed color and passes its
            // palette position as the index argument; returning true consumes the long press.
            ColorPickerDialog.newInstance(color, new BundleUtils.ArgsBuilder().put("index", index).build())
                .show(getActivity().getSupportFragmentManager(), null);
            return true;
        }

        /**
         * Always true here, so the trailing picker item and long press on colors are always
         * present.
         */
        private boolean isCustomColorsEnabled() {
            return true;
        }
    }
}
