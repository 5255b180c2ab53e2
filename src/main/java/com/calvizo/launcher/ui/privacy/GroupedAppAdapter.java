/*
 * Shows apps in titled groups. Each RecyclerView row is one group, taken in the order of the title
 * list, and its apps appear in a non-scrolling grid driven by its own AppGridAdapter. Both the
 * title list and the map from title to apps must be set before binding, and the row count comes
 * from the titles alone. One selection list is shared by every group's grid. Tapping an app in any
 * group toggles it in that list, then records the new count, posts message 12 to the handler,
 * refreshes that grid and calls the SelectionListener.
 */
package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.adapter.AppGridAdapter;
import com.calvizo.launcher.account.view.NoScrollGridView;
import com.calvizo.launcher.listener.AppComparator;
import com.calvizo.launcher.data.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedAppAdapter extends RecyclerView.Adapter<GroupedAppAdapter.GroupHolder> {

    private Map<String, ArrayList<AppInfo>> groupedApps = new HashMap<>();
    private List<String> groupTitles = new ArrayList<>();
    /**
     * Shared by all groups. An app never enters it twice, because a tap on an app that contains()
     * already finds removes it instead of adding it.
     */
    private ArrayList<AppInfo> selectedApps = new ArrayList<>();
    /**
     * Only updated by grid taps, so after setSelectedApps it keeps the old count until the next
     * tap.
     */
    private int selectedCount = 0;
    private Context context;
    private Handler handler;
    /**
     * Called with no null check on every tap, so the constructor must receive a non-null listener.
     */
    private SelectionListener listener;

    public GroupedAppAdapter(Context context, Handler handler, SelectionListener l) {
        this.context = context;
        this.handler = handler;
        listener = l;
    }

    public void setGroupedApps(Map<String, ArrayList<AppInfo>> groups) {
        this.groupedApps = groups;
    }

    public void setGroupTitles(List<String> titles) {
        this.groupTitles = titles;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(View.inflate(context, R.layout.item_grid_child_layout, null));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        bindGroup(holder, position);
    }

    public void bindGroup(GroupHolder holder, final int position) {
        if (0 < groupTitles.size()) {
            final String key = groupTitles.get(position);
            // A title with no map entry, or with a null list, leaves the row showing whatever it
            // held when it was created or last bound.
            if (groupedApps.containsKey(key)) {
                final ArrayList<AppInfo> apps = groupedApps.get(key);
                if (apps != null) {
                    // Sorts the caller's list in place on every bind, so the order the grid shows
                    // matches the indices the tap handler below reads.
                    Collections.sort(apps, new AppComparator(context).getComparator());
                    // Only the group titled exactly "Hide Apps" hides its header.
                    if (key.equals("Hide Apps")) {
                        holder.headerLayout.setVisibility(View.GONE);
                    } else {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                    }
                    holder.titleView.setText(key);
                    // An empty group hides the bottom view but still gets an empty grid.
                    if (0 == groupedApps.get(key).size()) {
                        holder.bottomView.setVisibility(View.GONE);
                    } else {
                        holder.bottomView.setVisibility(View.VISIBLE);
                    }
                    // A new grid adapter is made on each bind, and the tap handler closes over
                    // this one, so a tap refreshes only the grid that was tapped.
                    final AppGridAdapter gridAdapter = new AppGridAdapter(context);
                    gridAdapter.setData(apps, selectedApps);
                    holder.gridView.setAdapter(gridAdapter);
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            AppInfo innerItem = apps.get(i);
                            if (!selectedApps.contains(innerItem)) {
                                selectedApps.add(innerItem);
                            } else {
                                selectedApps.remove(innerItem);
                            }
                            selectedCount = selectedApps.size();
                            // 12 is the code that UpdateMessageNames names
                            // WHAT_UPDATE_HIDE_APPS_NUM.
                            handler.sendEmptyMessage(12);
                            gridAdapter.notifyDataSetChanged();
                            listener.onSelectionChanged();
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return groupTitles.size();
    }

    /**
     * Replaces the shared list. Taps always use the current field, but grids bound before this
     * call were given the old list until they are bound again.
     */
    public void setSelectedApps(ArrayList<AppInfo> selected) {
        selectedApps = selected;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public ArrayList getSelectedApps() {
        return selectedApps;
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        NoScrollGridView gridView;
        TextView titleView;
        LinearLayout headerLayout;
        View bottomView;

        public GroupHolder(View itemView) {
            super(itemView);
            gridView = (NoScrollGridView) itemView.findViewById(R.id.gv_app_info);
            titleView = (TextView) itemView.findViewById(R.id.tv_app_type);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_title);
            bottomView = itemView.findViewById(R.id.bottom_view);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
