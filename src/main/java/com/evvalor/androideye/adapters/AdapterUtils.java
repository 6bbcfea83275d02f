package com.evvalor.androideye.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Static methods for working with adapters.
 */
public class AdapterUtils {
	/**
	 * Notify the specified adapter that its data set may have changed.
	 */
	public static void notifyAdapter(RecyclerView.Adapter adapter) {
		// A null adapter is ignored, so callers need not check first.
		if (adapter != null) adapter.notifyDataSetChanged();
	}
}
