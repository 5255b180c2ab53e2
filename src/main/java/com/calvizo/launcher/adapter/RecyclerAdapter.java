/*
 * Base RecyclerView adapter over a list of T that uses one item layout. onCreateViewHolder
 * inflates that layout into this package's ViewHolder, and onBindViewHolder passes the item at the
 * position to the subclass's bindItem. The list is kept by reference, so changes to it show up in
 * getItemCount and in later binds.
 */
package com.calvizo.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter {

    protected List<T> items;
    protected int layoutRes;
    protected LayoutInflater inflater;
    protected Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast always succeeds, since createItemHolder is declared to return this package's
        // ViewHolder.
        this.bindItemHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public RecyclerAdapter(Context context, int layoutRes, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.items = items;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(context, parent, layoutRes);
    }

    public void bindItemHolder(ViewHolder holder, int position) {
        T item = items.get(position);
        bindItem(holder, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract void bindItem(ViewHolder holder, T item);
}
