/*
 * Shows a list of apps as RecyclerView rows, each with the app's name, its icon and a check mark
 * that is selected when the app is in the selection list. setApps supplies the rows and also puts
 * every one of them into the selection, so all rows start checked. getSelectedApps hands out that
 * same live list. Row clicks go to an AppItemClickListener, and only rows bound after
 * setOnItemClickListener receive one.
 */
package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppInfo;

import java.util.ArrayList;

public class AppSelectAdapter extends RecyclerView.Adapter<AppSelectAdapter.AppItemHolder> {

    private ArrayList<AppInfo> apps = new ArrayList<>();
    /**
     * Held by reference and returned as is by getSelectedApps, so a caller that adds to or removes
     * from it changes which rows show as checked the next time they are bound.
     */
    private ArrayList<AppInfo> selectedApps = new ArrayList<>();
    private Context context;
    private Handler handler;
    private int selectedIndex = 0;
    private AppItemClickListener listener;

    public AppSelectAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public ArrayList<AppInfo> getSelectedApps() {
        return selectedApps;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemClickListener(AppItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself, not a copy, and adds all of its apps to the selection on top of
     * anything already there. It does not notify the RecyclerView, so the caller must refresh it.
     */
    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
        selectedApps.addAll(apps);
    }

    @Override
    public AppItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AppItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout_* attributes on the item layout's root are not
        // applied against the RecyclerView.
        return new AppItemHolder(View.inflate(context, R.layout.item_gridview, null));
    }

    @Override
    public void onBindViewHolder(final AppItemHolder holder, final int position) {
        bindApp(holder, position);
    }

    public void bindApp(final AppItemHolder holder, final int position) {
        // An empty list binds nothing. Otherwise RecyclerView only binds positions below
        // getItemCount, so the index is in range.
        if (0 < apps.size()) {
            AppInfo info = apps.get(position);
            holder.nameView.setText(info.title);
            holder.iconView.setImageBitmap(info.iconBitmap);
            // List.contains compares with equals, so a row counts as checked according to how
            // AppInfo defines equality.
            if(selectedApps.contains(info)) {
                holder.checkView.setSelected(true);
            } else {
                holder.checkView.setSelected(false);
            }
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position captured when this row was last bound.
                        listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView checkView;

        public AppItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            checkView = (ImageView) itemView.findViewById(R.id.iv_app_item_check);
        }
    }

    public interface AppItemClickListener {
        void onItemClick(View view, int position);
    }
}
