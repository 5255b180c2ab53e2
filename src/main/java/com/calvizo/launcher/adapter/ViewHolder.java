/*
 * Wraps an item view, caches its child views by id, and tags the root view with itself under
 * R.id.item_holder so obtain can get the holder back from a reused view.
 */
package com.calvizo.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvizo.launcher.R;

public class ViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    private SparseArray<View> viewCache = new SparseArray<>();

    private Context context;
    private int layoutId;
    private int viewStyle;

    public ViewHolder(View view) {
        super(view);
        rootView = view;
        rootView.setTag(R.id.item_holder, this);
    }

    public ViewHolder(Context context, View itemView, ViewGroup parent, int viewStyle) {
        this(itemView);
        this.context = context;
        this.viewStyle = viewStyle;
    }

    public static ViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // Passes no convertView, so each call inflates a new view.
        return obtain(context, null, parent, layoutId, 0);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int viewStyle) {

        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false, so the parent's layout params apply but adding the view is
            // left to the caller.
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(context, itemView, parent, viewStyle);
            holder.layoutId = layoutId;
        } else {
            // A reused view returns its stored holder, and layoutId and viewStyle are then
            // ignored.
            holder = (ViewHolder) convertView.getTag(R.id.item_holder);
        }

        return holder;
    }

    public ViewHolder setText3(int viewId, CharSequence text) {
        TextView view = (TextView) findView(viewId);
        view.setText(text);
        return this;
    }

    public <T extends View> T findView(int viewId) {
        // The first lookup of an id goes through findViewById, and later ones read the cache. The
        // cast to T is unchecked, so a wrong type fails at the caller.
        View v = viewCache.get(viewId);
        if (v == null) {
            v = rootView.findViewById(viewId);
            viewCache.put(viewId, v);
        }
        return (T) v;
    }
}
