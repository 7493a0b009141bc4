/*
 * Base for list adapters that use a single row layout. getView obtains a ViewHolder for the layout
 * id, either inflating a new row or taking the holder from the recycled row's tag. It then hands
 * the holder and the item to the subclass's bindView and returns the holder's row view. setData
 * swaps in a new list and refreshes the list.
 */
package com.synoza.dogness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter implements AdapterView.OnItemLongClickListener{
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;
    protected final int layoutId;

    public BaseListAdapter(Context context, List<T> data, int layoutId){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.layoutId = layoutId;
    }

    public void setData(List<T> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData(null) shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = getViewHolder(position, convertView, viewGroup);
        bindView(holder, getItem(position), position);
        return holder.getItemView();
    }

    public abstract void bindView(ViewHolder holder, T data, int position);

    /**
     * Returns true for every long press, reporting it as handled without acting on it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return true;
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutId, position);
    }
}
