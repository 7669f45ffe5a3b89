/*
 * Makes header and footer rows of the given adapter span spanCount columns in a grid, while every
 * other row takes exactly one column.
 */
package com.dorrezo.reader.ui.shelf;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

	private HeaderAndFooterRecyclerViewAdapter adapter;
	private int spanCount = 1;

	public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanCount) {
		this.adapter = adapter;
		this.spanCount = spanCount;

	}

	@Override
	public int getSpanSize(int position) {
		boolean isHeaderOrFooter = adapter.isHeader(position) || adapter.isFooter(position);
		return isHeaderOrFooter ? spanCount : 1;
	}
}
