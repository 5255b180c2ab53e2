/*
 * Opening screen of the privacy flow. It lists the risk items from getRiskItems, shows how many
 * were found and colors its header by the activity's risk score. Its PrivacyItemAdapter calls back
 * into this fragment to fill each row, and the Protect button logs the click and reports step 1 to
 * the host.
 */
package com.calvizo.launcher.ui.privacy;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.privacy.ProtectionItem;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.util.FontManager;

import java.util.ArrayList;

public class OneKeyProtectFragment extends BasePrivacyFragment implements PrivacyItemListener {

    private PrivacyItemAdapter adapter;
    private RecyclerView list;
    private RelativeLayout scanView;
    private TextView actionButton;
    private CircleProgressView scanCircleView;
    private TextView titleView;
    private TextView contentView;
    /**
     * A plain flag with a getter and setter; it starts false.
     */
    protected boolean protectEnabled = false;
    private AppDataSource appManager;
    private CategoryManager labelResolver;

    @Override
    protected void initViews() {
        scanView = rootView.findViewById(R.id.rl_scan_view);
        scanCircleView = rootView.findViewById(R.id.scan_circle_view);
        titleView = rootView.findViewById(R.id.scan_view_title);
        contentView = rootView.findViewById(R.id.scan_view_content);
        actionButton = rootView.findViewById(R.id.tv_button);
        list = rootView.findViewById(R.id.rv_privacy_view);
        //font
        FontManager.with(activity);
        FontManager.selectFont(1);
        FontManager.applyFont(titleView, contentView);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list.setLayoutManager(manager);
        list.addItemDecoration(new DividerItemDecoration(activity, 0, R.drawable.privacy_item_line));
        // The app repository (manager 3) and its category manager are kept for onItemClicked.
        appManager = (AppDataSource) activity.getAppComponent().getManager(3);
        labelResolver = appManager.getCategoryManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PrivacyItemAdapter(activity, this);
        list.setAdapter(adapter);
        // The risk score picks the header background and sets the circle's start progress.
        int bgColor = new ThemeColorHelper(activity).getColors(getProgressColor())[1];
        scanView.setBackgroundColor(bgColor);
        scanCircleView.setStartProgress(getProgressColor());
        this.actionButton.setText(getResources().getString(R.string.protect));
        titleView.setText(getResources().getString(R.string.privacy_Security));
        // If getRiskItems returns null, the count text stays unset and the adapter stays empty.
        // Otherwise the size plus a space goes into risks_detected, so 3 items insert "3 ".
        ArrayList items = getRiskItems();
        if (items != null) {
            String riskCount = String.format(getResources().getString(R.string.risks_detected), items.size() + " ");
            contentView.setText(riskCount);
            adapter.setItems(items);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计一键保护点击次数
                CrashReporter.getInstance(activity);
                CrashReporter.logDebugInfo("one_key_protect_on_click");
                notifyStep(1);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_key_protect;
    }

    @Override
    public void onItemClicked(PrivacyItemView view, ProtectionItem item) {
        ArrayList applicationInfos = new ArrayList<>(appManager.getAllApps());
        ArrayList hiddenApps = new ArrayList<>();
        for (int i = 0; i < applicationInfos.size(); i++) {
            AppInfo applicationInfo = (AppInfo) applicationInfos.get(i);
            int categoryId = applicationInfo.categoryId;
            String title = labelResolver.getCategoryTitle(categoryId);
            if (!TextUtils.isEmpty(title) && labelResolver.getCategoryTitle(2064384).equals(title)) {
                hiddenApps.add(applicationInfo);
            }
        }
        // The clicked row is filled with its item, the same as in onItemToggled.
        view.setItem(item);
    }

    /**
     * PrivacyItemAdapter binds its rows only here, so the row is filled here.
     */
    @Override
    public void onItemToggled(PrivacyItemView item, ProtectionItem priority) {
        item.setItem(priority);
    }

    @Override
    public void onItemLongClicked(PrivacyItemView item, ProtectionItem priority) {

    }

    @Override
    public void onStateChanged(int state) {

    }

    /**
     * Casts the host to PrivacyDetectionActivity and returns its risk score, which is used as the
     * color selector and as the circle's start progress.
     */
    public int getProgressColor() {
        return ((PrivacyDetectionActivity) activity).getRiskScore();
    }

    public boolean isProtectEnabled() {
        return protectEnabled;
    }

    public void setProtectEnabled(boolean protectEnabled) {
        this.protectEnabled = protectEnabled;
    }

}
