/*
 * Generic list adapter that leaves only row binding to subclasses. getView asks ViewHolder.obtain
 * for a holder for the row's layout, passes it to bindView with the position, and returns the
 * holder's root view.
 */
package com.calvizo.launcher.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvizo.launcher.account.view2.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> items;
    private int layoutId;
    public ItemListAdapter(Context context, int layoutId){
        this.context = context;
        this.layoutId = layoutId;
        items = new ArrayList<>();
    }

    public void setItems(List<T> items){
        // Keeps the caller's list by reference and does not notify. Call notifyDataSetChanged
        // after setting or changing it.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.obtain(context,convertView,layoutId,position);
        bindView(viewHolder,position);

        return viewHolder.getRootView();
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public abstract void bindView(ViewHolder holder, int position);
}
