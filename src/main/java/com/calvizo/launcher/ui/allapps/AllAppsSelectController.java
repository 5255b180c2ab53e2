/*
 * Keeps a multi-selection of apps for the all-apps grid, plus a bar that shows its count and an
 * add button. bindSelectViewHolder fills each row and toggles its AppInfo in selectedApps on tap,
 * updating the check icon, the selected/total counter and whether the add button shows. The add
 * button passes the selection to the callback and resets everything. setModels and bindSelectBar
 * must run before rows are bound or tapped, since the listeners read appModel, the callback and
 * the bar's views.
 */
package com.calvizo.launcher.ui.allapps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.ui.allapps.adapter.AdapterItem;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.ui.view.BubbleTextView;

import java.util.ArrayList;

public class AllAppsSelectController {
    protected AllAppsDataModel appModel;
    protected AllAppsSelectionCallback selectionCallback;
    AllAppsRecyclerView recyclerView;
    private Context context;
    private ViewGroup container;
    private RelativeLayout selectBar;
    private TextView selectCountView;
    private TextView addButton;
    /**
     * Membership uses AppInfo equality; the tap handler checks contains before adding, so no app
     * is listed twice.
     */
    private ArrayList<AppInfo> selectedApps = new ArrayList<>();

    public AllAppsSelectController(Context caller, AllAppsContainerView allAppsView, AllAppsRecyclerView appsView) {
        this.context = caller;
        this.container = allAppsView;
        this.recyclerView = appsView;
    }

    public void setModels(AllAppsDataModel appModel, AllAppsSelectionCallback selectionCallback) {
        this.appModel = appModel;
        this.selectionCallback = selectionCallback;
    }

    public void bindSelectBar(RelativeLayout selectBar) {
        this.selectBar = selectBar;
        selectCountView = (TextView) this.selectBar.findViewById(R.id.select_count);
        addButton = (TextView) this.selectBar.findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets a copy, then the selection, its count, the add button and the
                // check marks are reset.
                if (!com.calvizo.launcher.util.AndroidUtils.isEmpty(selectedApps)) {
                    selectionCallback.onAppsSelected(new ArrayList<>(selectedApps));
                    selectedApps.clear();
                    // The total comes from the model's app list, e.g. "0/42" after adding from 42
                    // apps.
                    selectCountView.setText("0/" + appModel.getApps().size());
                    ViewUtils.hide(new View[]{addButton});
                    if (recyclerView.getAdapter() != null) {
                        // Rebinding every row lets bindSelectViewHolder clear the check marks from
                        // the now empty list.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public void bindSelectViewHolder(AllAppsGridAdapter.AppViewHolder viewHolder, int pos) {
        // pos indexes the model's adapter items; appInfo is final so the tap listener can hold it.
        final AppInfo appInfo = ((AdapterItem) appModel.getAdapterItems().get(pos)).appInfo;
        BubbleTextView selectBubbleTextView = (BubbleTextView) viewHolder.itemView.findViewById(R.id.icon);
        final ImageView selectIcon = (ImageView) viewHolder.itemView.findViewById(R.id.select);
        selectBubbleTextView.applyFromAppInfo(appInfo);
        // Rows are recycled, so the icon is set both ways from the current selection on each bind.
        if (selectedApps.contains(appInfo)) {
            selectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.privatespace_icon_choose));
        } else {
            selectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.privatespace_icon_choose_no));
        }
        // A new listener per bind ties the tap to this row's current appInfo and icon.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.calvizo.launcher.util.LogUtils.debugWithTag("AllAppsSelectController", "bindSelectViewHolder :" + appInfo);
                if (selectedApps.contains(appInfo)) {
                    selectedApps.remove(appInfo);
                    selectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.privatespace_icon_choose_no));
                } else {
                    selectedApps.add(appInfo);
                    selectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.privatespace_icon_choose));
                }
                if (selectedApps.size() > 0) {
                    ViewUtils.show(addButton);
                } else {
                    ViewUtils.hide(new View[]{addButton});
                }
                // E.g. three picked out of 42 apps shows "3/42".
                selectCountView.setText(selectedApps.size() + "/" + appModel.getApps().size());
            }
        });
    }

    public void clearSelection() {
        // Only the list is emptied; the counter, add button and check marks keep their state until
        // the next tap, add or bind.
        this.selectedApps.clear();
    }

    public interface AllAppsSelectionCallback {
        void onAppsSelected(ArrayList<AppInfo> arrayList);
    }
}
