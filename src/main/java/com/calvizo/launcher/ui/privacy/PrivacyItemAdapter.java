/*
 * Shows protection items as rows, each a PrivacyItemView, and leaves all per-row setup to a
 * PrivacyItemListener: every bind hands the row's view and item to onItemToggled. setItems takes
 * the caller's list itself and reorders it in place with PriorityOrderer, so the caller sees the
 * new order as well. It does not notify the RecyclerView.
 */
package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.framework.privacy.ProtectionItem;

import java.util.ArrayList;

public class PrivacyItemAdapter extends RecyclerView.Adapter<PrivacyItemAdapter.ItemHolder> {

    private static final String TAG = PrivacyItemAdapter.class.getSimpleName();

    private ArrayList<ProtectionItem> items;
    private final PrivacyItemListener listener;
    private final Context context;

    public PrivacyItemAdapter(Context context, PrivacyItemListener listener) {
        this.listener = listener;
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(new PrivacyItemView(context));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder,  position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ItemHolder holder, final int position) {

        // A position at or past the list size binds nothing.
        if(position < items.size()) {
            final ProtectionItem item = items.get(position);
            // The cast holds because onCreateViewHolder only ever creates PrivacyItemView rows.
            final PrivacyItemView itemView = (PrivacyItemView) holder.itemView;
            // The listener is used without a null check, so the constructor needs a non-null one.
            listener.onItemToggled(itemView, item);
        }
    }

    public void setItems(ArrayList<ProtectionItem> updates) {
        items = updates;
        PriorityOrderer.prioritize(items);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
