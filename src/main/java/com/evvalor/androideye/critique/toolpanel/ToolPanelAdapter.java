/*
 * Feeds the analysis screen's tool panel list with optional redo and undo buttons, then one button
 * per saved tool config, then a pan button that deselects any drawing tool. Three visibility flags
 * decide which of these rows exist. getItemCount and getItemViewType derive the row layout from
 * those flags, and onBindViewHolder maps each position back to a row. Click actions, enabled
 * states and the selected tool id all come from the AnalyzeActivity. Each setter rebuilds the
 * whole list through notifyDataSetChanged.
 */
package com.evvalor.androideye.critique.toolpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.critique.ToolConfig;
import com.evvalor.androideye.critique.ToolConfigDatabase;
import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.List;

public class ToolPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ToolConfig> items;
    private final AnalyzeActivity activity;

    private boolean panelVisible = true;
    private boolean undoRedoVisible = true;
    private boolean toolsVisible = true;

    public ToolPanelAdapter(AnalyzeActivity activity) {
        this.activity = activity;
        // The configs are copied into a new list once, so configs added to the database later do
        // not appear until a new adapter is built.
        this.items = new ArrayList<>(ToolConfigDatabase.getInstance(this.activity).getConfigs());
    }

    private boolean canUndo() {
        return activity.canUndo();
    }

    private boolean canRedo() {
        return activity.canRedo();
    }

    public void setPanelVisible(boolean isVisible) {
        this.panelVisible = isVisible;
        notifyDataSetChanged();
    }

    public void setUndoRedoVisible(boolean isVisible) {
        this.undoRedoVisible = isVisible;
        notifyDataSetChanged();
    }

    public void setToolsVisible(boolean isVisible) {
        this.toolsVisible = isVisible;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Undo and redo share one layout and holder type; onBindViewHolder sets the text and click
        // action for each position.
        if (viewType == R.id.undo || viewType == R.id.redo) {
            return new UndoViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.button_undo, parent, false)
            );
        } else if (viewType == R.id.tool) {
            return new ToolViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.button_tool, parent, false));
        } else {
            throw new IllegalArgumentException("Unhandled onCreateViewHolder!");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (getItemViewType(pos) == R.id.undo) {
            final UndoViewHolder uvh = (UndoViewHolder) holder;
            uvh.undoButton.setText(holder.itemView.getContext().getString(R.string.undo));
            uvh.undoButton.setOnClickListener(activity::onClickUndo);
            uvh.undoButton.setEnabled(canUndo());
        } else if (getItemViewType(pos) == R.id.redo) {
            final UndoViewHolder uvh = (UndoViewHolder) holder;
            uvh.undoButton.setText(holder.itemView.getContext().getString(R.string.redo));
            uvh.undoButton.setOnClickListener(activity::onClickRedo);
            uvh.undoButton.setEnabled(canRedo());
        } else {
            // The last position is the pan row only while tools are visible; with three configs
            // and all flags on there are 6 rows: 0 redo, 1 undo, 2 to 4 configs, 5 pan.
            if(toolsVisible && pos == getItemCount() - 1) {
                Preconditions.checkState(holder instanceof ToolViewHolder);
                final ToolViewHolder tvh = (ToolViewHolder)holder;
                // Mode -1 selects the pan icon in ToolViewHolder.TOOL_ICONS, and the row shows as
                // selected when the activity's selected tool id is -1.
                tvh.bindMode(
                        -1,
                        -1,
                        activity.getSelectedToolId() == -1);
                tvh.button.setOnClickListener(this::onPanClick);
            } else {
                Preconditions.checkState(holder instanceof ToolViewHolder);
                final ToolViewHolder tvh = (ToolViewHolder)holder;
                // Config rows start after the undo/redo rows, so items[0] sits at position 2 when
                // undo/redo are shown and at position 0 when they are hidden.
                ToolConfig config = items.get(pos - getUndoRedoCount());
                tvh.bind(
                    activity, config,
                    activity.getSelectedToolId() == config.getId()
                );
            }
        }
    }

    private void onPanClick(View v) {
        activity.selectTool(-1L);
    }

    private int getUndoRedoCount() {
        return undoRedoVisible ? 2 : 0;
    }

    /**
     * Hiding the panel removes every config and pan row but leaves the undo/redo rows; hiding
     * tools keeps the config rows and drops only the trailing pan row.
     */
    private int getToolCount() {
        if (panelVisible) {
            if(toolsVisible) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return getToolCount() + getUndoRedoCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is redo and 1 is undo; these ids double as the view types that
        // onCreateViewHolder switches on.
        if(undoRedoVisible) {
            if (position == 0) {
                return R.id.redo;
            } else if (position == 1) {
                return R.id.undo;
            }
        }
        return R.id.tool;
    }
}
