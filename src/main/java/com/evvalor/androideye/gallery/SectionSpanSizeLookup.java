package com.evvalor.androideye.gallery;

import androidx.recyclerview.widget.GridLayoutManager;

import com.evvalor.androideye.adapters.SectionAdapter;

/**
 * Section headers of a sectioned grid take a whole row; items take one column.
 */
public class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	private final GridLayoutManager layoutManager;
	private final SectionAdapter<?> adapter;

	public SectionSpanSizeLookup(GridLayoutManager layoutManager, SectionAdapter<?> adapter) {
		this.layoutManager = layoutManager;
		this.adapter = adapter;
	}

	@Override
	public int getSpanSize(int position) {
		return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
	}
}
