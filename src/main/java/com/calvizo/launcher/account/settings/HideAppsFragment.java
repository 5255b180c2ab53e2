/*
 * Shows a grouped, checkable list of apps for choosing which apps a user profile hides, with a
 * count of the chosen apps in the header. initViews creates the adapter with updateHandler, then
 * loadData resolves the user from the fragment arguments and passes a task to the activity. In
 * that task, prepare shows the progress bar, getState fills the app lists, picks the first
 * selection and calls buildGroups, and complete attaches the adapter when getState returned 0. The
 * host activity is cast to CreateUserTypeActivity when the "back" argument is 20 and to
 * EditUserActivity for any other value. The selection list comes from that activity, and adapter
 * messages mark the activity's user as changed.
 */
package com.calvizo.launcher.account.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.lifecycle.TaskStateHandler;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.adapter.HiddenAppsAdapter;
import com.calvizo.launcher.account.util.AppGroupUtils;
import com.calvizo.launcher.ui.privacy.DividerItemDecoration;
import com.calvizo.launcher.activity.CreateUserTypeActivity;
import com.calvizo.launcher.activity.EditUserActivity;
import com.calvizo.launcher.base.BaseFragment;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HideAppsFragment extends BaseFragment {
    private TextView hiddenCountText;
    private RecyclerView recyclerView;
    private RelativeLayout backLayout;
    private HiddenAppsAdapter hiddenAdapter;
    /**
     * Stays -1 until the load task completes, when it takes the size of hiddenApps; later
     * selection changes update the label directly, not this field.
     */
    private int hiddenCount = -1;
    private ProgressBar progressBar;
    /**
     * Copied from the host activity's isUserAdded or isUserModified; when true, an empty selection
     * is kept instead of being derived from the shown apps.
     */
    private boolean allowEmptySelection = false;
    private AppDataSource appService;

    //the existing user, or a new user of the given role when none is found
    private UserInfo defaultUser;
    private UserInfo currentUser;

    //all apps
    private ArrayList<AppInfo> allApps = new ArrayList<>();
    private ArrayList<AppInfo> hiddenApps = new ArrayList<>();
    //shown apps
    private ArrayList<AppInfo> shownApps = new ArrayList<>();
    /**
     * From the "back" argument: 20 selects CreateUserTypeActivity for every cast in this class,
     * and any other value selects EditUserActivity.
     */
    private int backSource;
    private UserManager2 userProvider;
    private CategoryManager labelResolver;
    /**
     * Keyed by group title: "Hide Apps" holds a copy of the selection, and each category title
     * holds the shown apps that are not selected.
     */
    private Map<String, ArrayList<AppInfo>> groupedApps = new HashMap<>();
    private List<String> groupTitles = new ArrayList<>();


    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_all_app);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_user_system_setting_load);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back_settings);
        hiddenCountText = (TextView) rootView.findViewById(R.id.tv_hide_app_num);
        // Created before loadData because getState calls setSelectedApps on it; updateHandler is a
        // field initializer, so it already exists at this point.
        hiddenAdapter = new HiddenAppsAdapter(activity, updateHandler);
        loadData();
        bindBackButton();
    }
    private void bindBackButton(){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void loadData(){
        // Must run before loadUser, which reads userProvider.
        initServices();
        Bundle args =  getArguments();
        if(args != null){
            // Bundle.getInt and getLong return 0 for a missing key, so a missing "back" value
            // takes the EditUserActivity path.
            int userType = args.getInt("role");
            backSource = args.getInt("back");
            loadUser(userType, args.getLong("user_id"));
        }

        activity.runTask(new TaskStateHandler() {

            @Override
            public void prepare() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);

                    }
                });
            }

            @Override
            public void complete(int i) {
                if (i  == 0) {
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            hiddenCount = hiddenApps.size();
                            setHiddenCount(hiddenCount);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(hiddenAdapter);
                            recyclerView.addItemDecoration(new DividerItemDecoration(activity,0, R.drawable.app_item_line));
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                }
            }

            @Override
            public int getState() {
                // Every run rebuilds all lists. hiddenApps is reassigned instead of cleared so
                // that the list object a previous run took from the activity is left untouched.
                allApps.clear();
                hiddenApps = new ArrayList<>();
                shownApps.clear();
                if(currentUser == null) {
                    shownApps.addAll(appService.getAppsByRole(defaultUser.role));
                }else {
                    shownApps.addAll(appService.getAppsForUser(currentUser));
                }

                allApps.addAll(appService.getAllApps());
                switch (backSource) {
                    case 20:
                        CreateUserTypeActivity createActivity = (CreateUserTypeActivity) activity;
                        hiddenApps = createActivity.getUserList();
                        allowEmptySelection = createActivity.isUserAdded();
                        break;
                    default:
                        EditUserActivity editUserActivity = (EditUserActivity) activity;
                        hiddenApps = editUserActivity.getUserList();
                        allowEmptySelection = editUserActivity.isUserModified();
                        break;
                }

                //if has hidden apps, all of them should set to be hiddenApps
                if(hiddenApps.size() > 0){
                    hiddenAdapter.setSelectedApps(hiddenApps);
                }else {
                    if(allowEmptySelection) {
                        hiddenAdapter.setSelectedApps(hiddenApps);
                        // empty is defined to use.
                    }else {
                        //No hidden set, hide every app the user does not show
                        hiddenApps.clear();
                        // Fills the activity's own list object in place. For example, 10 apps in
                        // allApps with 7 of them shown gives 3 selected apps.
                        for(AppInfo appInfo : allApps) {
                            if (!shownApps.contains(appInfo)) {
                                hiddenApps.add(appInfo);
                            }
                        }
                        hiddenAdapter.setSelectedApps(hiddenApps);
                    }
                }

                // Runs after the selection is final, because grouping leaves selected apps out of
                // the category groups.
                buildGroups();
                return 0;
            }
        })


        ;
    }

    private void loadUser(int role, long id){
        currentUser = userProvider.getUserById(id);
        // Exactly one of currentUser and defaultUser ends up non-null, and getState reads
        // whichever one is set.
        defaultUser = currentUser == null ?  new UserInfo(role) : null;
    }

    /**
     * build group data for hidden adapter
     * */
    private void buildGroups(){
        // New objects on each call rather than clear(), so the map and list given to the adapter
        // by an earlier call are not changed.
        groupTitles = new ArrayList<>();
        groupedApps = new HashMap<>();
        groupTitles.add("Hide Apps");
        // A shallow copy, so later changes to hiddenApps do not alter this group.
        groupedApps.put("Hide Apps", (ArrayList<AppInfo>) hiddenApps.clone());

        String titleStr;

        for(AppInfo app : shownApps){
            //hidden apps will be put in title hidden
            if(hiddenApps.contains(app)){
                continue;
            }
            //app's category type
            int cType = app.categoryId;
            titleStr = labelResolver.getCategoryTitle(cType);
            //not record then use default title
            if(TextUtils.isEmpty(titleStr)) {
                // Retries with the Integer.MIN_VALUE key. If that title is also empty, the check
                // below drops the app from every group.
                cType = Integer.MIN_VALUE;
                titleStr = labelResolver.getCategoryTitle(cType);
            }

            if(!TextUtils.isEmpty(titleStr)) {
                // The first app seen for a title adds that title, so titles follow first-seen
                // order after "Hide Apps" until they are arranged.
                if(groupedApps.get(titleStr) == null){
                    groupTitles.add(titleStr);
                    ArrayList<AppInfo> apps = new ArrayList<>();
                    apps.add(app);
                    groupedApps.put(titleStr, apps);
                }else {
                    groupedApps.get(titleStr).add(app);
                }
            }

        }

        AppGroupUtils.arrangeGroupTitles(activity, groupTitles);
        hiddenAdapter.setAppsByType(groupedApps);
        hiddenAdapter.setTypeNames(groupTitles);
    }

    private void initServices(){
        appService = (AppDataSource) activity.getAppComponent().getService(3);
        userProvider = (UserManager2) activity.getAppComponent().getService(2);
        labelResolver = appService.getCategoryManager();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_hide_apps;
    }

    public void setHiddenCount(int count) {
        // For example, a count of 3 shows "(3)".
        hiddenCountText.setText("(" + String.valueOf(count) + ")");
    }

    // 适配器发来的更新消息
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 24 recounts from the adapter's current selection; 25 flags the host activity's
                // user as added or modified, depending on backSource.
                case 24:
                    int total = hiddenAdapter.getSelectedCount();
                    setHiddenCount(total);
                    break;
                case 25:
                    switch (backSource) {
                        case 20:
                            ((CreateUserTypeActivity)activity).setUserAdded(true);
                            break;
                        default:
                            ((EditUserActivity)activity).setUserModified(true);
                    }
                    break;
            }
        }
    };
}
