package com.evvalor.androideye.gallery;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Section headers of the recording grid take a whole row; recordings take one column.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	private final GridLayoutManager layoutManager;
	private final RecordingAdapter adapter;

	public GridSpanSizeLookup(GridLayoutManager layoutManager, RecordingAdapter adapter) {
		this.layoutManager = layoutManager;
		this.adapter = adapter;
	}

	@Override
	public int getSpanSize(int position) {
		return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
	}
}
