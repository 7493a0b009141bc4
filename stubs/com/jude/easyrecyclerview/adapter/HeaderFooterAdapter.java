/* Stand-in for EasyRecyclerView's HeaderFooterAdapter (not served): a RecyclerView adapter whose
 * positions hold header views, then getCount() items, then footer views. */
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	protected final List<View> headers = new ArrayList<View>();
	protected final List<View> footers = new ArrayList<View>();

	public int getHeaderCount() {
		return headers.size();
	}

	public int getFooterCount() {
		return footers.size();
	}

	/** Number of items between the headers and the footers. */
	public abstract int getCount();
}
