/*
 * Holds a row's label: the item view itself when it is a TextView, otherwise its required child
 * with id android.R.id.text1.
 */
package com.evvalor.androideye.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.utilities.ViewUtils2;

public class TextViewHolder extends RecyclerView.ViewHolder {
  public final TextView label;

  public TextViewHolder(View itemView) {
    super(itemView);

    if (itemView instanceof TextView) {
      this.label = (TextView) itemView;
    } else {
      this.label = (TextView) ViewUtils2.findRequiredChild(itemView, android.R.id.text1);
    }
  }
}
