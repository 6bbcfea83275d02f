/*
 * Holds the single Button of the undo/redo layout; ToolPanelAdapter reuses this holder for both
 * rows, setting text, click action and enabled state at bind time.
 */
package com.evvalor.androideye.critique.toolpanel;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;
import com.evvalor.utilities.ViewUtils2;

public class UndoViewHolder extends RecyclerView.ViewHolder {
    public final Button undoButton;

    public UndoViewHolder(@NonNull View view) {
        super(view);
        undoButton = (Button) ViewUtils2.findRequiredChild(view, R.id.button);
    }
}
