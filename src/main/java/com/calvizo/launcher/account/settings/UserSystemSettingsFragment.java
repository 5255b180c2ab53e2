/*
 * Shows the account list screen. Each resume reads the users from the activity's cache, copies the
 * list, and sometimes filters out restricted users. The list is wrapped in an anonymous
 * UserListAdapter whose callbacks open the edit screen or delete a user. Loading goes through
 * activity.runTask: getState builds userList and userListAdapter, then complete posts message 0x01
 * to uiHandler, which attaches the adapter and hides the progress bar. userList and
 * userListAdapter are shared by the load task, the adapter callbacks and deleteUser, so a delete
 * expects a finished load. The header buttons either pop this fragment or start the create-user
 * flow.
 */
package com.calvizo.launcher.account.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.TaskStateHandler;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.adapter.UserListAdapter;
import com.calvizo.launcher.account.util.LauncherDefaultUtils;
import com.calvizo.launcher.activity.CreateUserTypeActivity;
import com.calvizo.launcher.activity.EditUserActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class UserSystemSettingsFragment extends BaseFragment implements
        View.OnClickListener {
    private ListView userListView;
    private ImageView addUserButton;
    private UserListAdapter userListAdapter;
    private UserManager2 userManager;
    private RelativeLayout backSettingsLayout;
    private ProgressBar loadingBar;

    private List<UserInfo> userList;
    private AppDataSource userInfoProvider;

    private ImageView backButton;
    private TextView titleText;

    /**
     * Message 0x01 is sent only from the load task's complete callback; it attaches the adapter
     * built in getState and hides the spinner. Any other message code falls through the switch and
     * is ignored.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    userListView.setAdapter(userListAdapter);
                    loadingBar.setVisibility(View.GONE);
                    break;

            }
        }

        ;
    };

    @Override
    protected void findViews() {
        addUserButton = (ImageView) rootView.findViewById(R.id.iv_add_user);
        userListView = (ListView) rootView.findViewById(R.id.lv_add_user);
        backSettingsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back_settings);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_user_system_setting_load);
        titleText = (TextView) rootView.findViewById(R.id.rl_user_system_setting_back);
    }

    /**
     * Runs on every resume, so coming back from the edit or create screens reloads the user list
     * and sets the three click listeners again.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
        bindListeners();
    }

    private void loadData() {
        titleText.setText(getResources().getString(R.string.account_settings));

        userManager = activity.getAppCache();
        userInfoProvider = activity.getAppConfig();

        // getBoolean returns false for a missing key, so the back arrow stays visible unless the
        // caller passes "back" as true.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("back")) {
                backButton.setVisibility(View.GONE);
            }
        }

        // prepare and complete send their view work through runOnUiThread, so they can touch views
        // whatever thread runTask calls them on. getState touches no views, only the list data and
        // the adapter object.
        activity.runTask(new TaskStateHandler() {
            @Override
            public void prepare() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void complete(int result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(0x01);
                    }
                });
            }

            @Override
            public int getState() {
                ArrayList<UserInfo> arrayList = userManager.getUsers();
                // Removals work on this copy, so the list returned by getUsers keeps all its
                // entries. The loop walks the original arrayList while removing from userList,
                // which avoids a ConcurrentModificationException.
                userList = new ArrayList<UserInfo>(arrayList);
                // With a public user present and this launcher not the default home, restricted users are hidden
                if (userManager.getUserByRole(9) != null) {
                    if (!LauncherDefaultUtils.isHomeDefaultByResolver(activity)) {
                        // Example: getUsers returns [A, B, C] where only C has a restricted role,
                        // a role-9 user exists and the resolver check says this launcher is not
                        // default; userList ends as [A, B].
                        for (UserInfo userInfo : arrayList) {
                            if (UserRoles.isRestrictedType(userInfo.role)) {
                                userList.remove(userInfo);
                            }
                        }
                    }
                }

                // The anonymous subclass wires the adapter's callbacks back into the fragment: a
                // delete goes to deleteUser, and a tap opens EditUserActivity.
                userListAdapter = new UserListAdapter(activity, userInfoProvider) {

                    @Override
                    public void onDeleteUser(UserInfo userInfo) {
                        deleteUser(userInfo);
                    }

                    @Override
                    public void onUserClick(UserInfo userInfo, int position) {
                        // Roles 1 and 9 each log their own analytics tag before the edit screen
                        // opens; other roles log nothing here.
                        if (userInfo.role == 1) {
                            CrashReporter.getInstance(UserSystemSettingsFragment.this.getContext());
                            CrashReporter.logDebugInfo("system_edit_me");
                        }

                        if (userInfo.role == 9) {
                            CrashReporter.getInstance(UserSystemSettingsFragment.this.getContext());
                            CrashReporter.logDebugInfo("system_edit_public");
                        }
                        // The edit screen receives the user object under "editUser" and the size
                        // of the list from getAvailableApps under "edit_user_hide_apps_num".
                        ArrayList<AppInfo> hiddenApps = getAvailableApps(userInfo);
                        Intent intent = new Intent(activity, EditUserActivity.class);
                        intent.putExtra("editUser", userInfo);
                        intent.putExtra("edit_user_hide_apps_num", hiddenApps.size());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    }

                };

                // With an empty list, setUsers is skipped, so the adapter keeps whatever contents
                // it was constructed with.
                if (userList.size() > 0) {
                    userListAdapter.setUsers(userList);
                }

                // complete ignores its result argument, so this 0 does not affect what is shown.
                return 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow and the whole back-settings row share one branch: either one logs
            // "user_finish" and calls popFragment.
            case R.id.rl_back_settings:
            case R.id.iv_back:
                CrashReporter.getInstance(getContext());
                CrashReporter.logDebugInfo("user_finish");
                activity.popFragment();
                break;
            case R.id.iv_add_user:
                CrashReporter.getInstance(getContext());
                CrashReporter.logDebugInfo("user_new_user");
                // Opens the create-user flow with the same slide transition used for editing; the
                // list refreshes on return through onResume.
                Intent intent = new Intent(activity, CreateUserTypeActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;

            default:
                // no-op
                break;
        }
    }

    private void bindListeners() {
        addUserButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backSettingsLayout.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_system_settings;
    }

    /**
     * The user is removed through userManager first, on the background thread. After that, a
     * runnable posted to the main thread drops the same object from userList and refreshes the
     * adapter.
     */
    private void deleteUser(final UserInfo user) {
        activity.runOnBackground(new Runnable() {

            @Override
            public void run() {
                // removeUser is keyed by the name, password and role of the same UserInfo; the UI
                // update is posted only after this call returns.
                userManager.removeUser(user.name, user.password, user.role);
                activity.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // remove(Object) matches with equals and drops only the first matching
                        // entry.
                        userList.remove(user);
                        userListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
