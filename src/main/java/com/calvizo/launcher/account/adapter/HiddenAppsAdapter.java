/*
 * Lays out one section for each entry in typeNames. Each section is a non-scrolling grid of the
 * apps stored under that name in appsByType. Tapping an app toggles it in one selection list
 * shared by every section's grid. The setters only store references and do not notify, so the
 * owner must call notifyDataSetChanged after changing them. Each toggle sends messages to the
 * handler given at construction.
 */
package com.calvizo.launcher.account.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.view.NoScrollGridView;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.AppComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiddenAppsAdapter extends RecyclerView.Adapter<HiddenAppsAdapter.ItemHolder> {
    private Map<String,ArrayList<AppInfo>> appsByType = new HashMap<>();
    private List<String> typeNames = new ArrayList<>();
    private ArrayList<AppInfo> selectedApps = new ArrayList<>();
    private Context context ;
    /**
     * Updated only by grid taps, so after setSelectedApps it still holds the size from the last
     * tap, not the size of the new list.
     */
    private int selectedCount = 0 ;
    /**
     * Replaced by the handler passed to the constructor.
     */
    private Handler handler = new Handler();

    public HiddenAppsAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler ;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.item_grid_child_layout,null);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (typeNames.size() > 0){
            final String type = typeNames.get(position);
            if (appsByType.containsKey(type)){
                final ArrayList<AppInfo> appList = appsByType.get(type);
                if (appList != null){
                    try {
                        // Sorts the stored list in place before the grid adapter is built, so grid
                        // positions in the click handler index the sorted order. If the comparator
                        // throws, the stack trace is printed and the list keeps its previous
                        // order.
                        Collections.sort(appList,new AppComparator(context).getComparator());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The section named exactly "Hide Apps" shows its grid without a title bar.
                    if (type.equals("Hide Apps")){
                        holder.titleLayout.setVisibility(View.GONE);
                    }else{
                        holder.titleLayout.setVisibility(View.VISIBLE);
                    }
                    holder.typeTitle.setText(type);
                    if (appList.size() == 0){
                        holder.bottomView.setVisibility(View.GONE);
                    }else{
                        holder.bottomView.setVisibility(View.VISIBLE);
                    }
                    // A new grid adapter is made on each bind. It reads selectedApps by reference,
                    // so a toggle in any section shows in all of them.
                    final AppGridAdapter gridAdapter = new AppGridAdapter(context);
                    gridAdapter.setData(appList,selectedApps);
                    holder.gridView.setAdapter(gridAdapter);
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AppInfo info = appList.get(position);
                            // A tap adds the app if it is absent and removes it if present,
                            // comparing with AppInfo.equals.
                            if (!selectedApps.contains(info)){
                                selectedApps.add(info);
                            }else{
                                selectedApps.remove(info);
                            }
                            selectedCount = selectedApps.size();
                            // When the tap empties the selection, what 25 is sent before what 24.
                            // Otherwise only what 24 is sent.
                            if (selectedCount == 0){
                                handler.sendEmptyMessage(25);
                            }
                            handler.sendEmptyMessage(24);
                            gridAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return typeNames.size();
    }

    public void setAppsByType(Map<String,ArrayList<AppInfo>> apps){
        this.appsByType = apps;
    }

    public void setTypeNames(List<String> names){
        this.typeNames = names;
    }

    public void setSelectedApps(ArrayList<AppInfo> apps){
        this.selectedApps = apps;
    }

    public int getSelectedCount(){
        return selectedCount;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        NoScrollGridView gridView;
        TextView typeTitle;
        LinearLayout titleLayout;
        View bottomView;
        public ItemHolder(View itemView) {
            super(itemView);
            gridView = ((NoScrollGridView) itemView.findViewById(R.id.gv_app_info));
            typeTitle = ((TextView) itemView.findViewById(R.id.tv_app_type));
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_title);
            bottomView = itemView.findViewById(R.id.bottom_view);
        }
    }
}
