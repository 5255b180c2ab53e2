/*
 * Shows which user the double-tap setting points to, and lets the user pick another through
 * UserSwitchDialog, whose result updates the label. The user manager is taken from the activity in
 * onAttach, which runs before initViews uses it.
 */
package com.calvizo.launcher.account.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.media.ResultCallback;
import com.calvizo.launcher.base.BaseFragment;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.util.GlobalPrefs;

public class GestureFragment extends BaseFragment implements View.OnClickListener, ResultCallback<UserInfo> {
    private TextView userNameText;
    private UserManager2 userManager;

    @Override
    protected void initViews() {
        View backLayout = rootView.findViewById(R.id.rl_back_settings);
        View openLayout = rootView.findViewById(R.id.rl_double_tap);
        userNameText = (TextView) rootView.findViewById(R.id.user_name);
        backLayout.setOnClickListener(this);
        openLayout.setOnClickListener(this);
        // Reads the stored user id, falling back to 0L when nothing is saved.
        long currentID = (long) GlobalPrefs.getGlobalPref(getContext(), "default_change_user_id", 0L);
        // this id means no user is set
        if (currentID == 268435455L) {
            userNameText.setText(getString(R.string.string_null));
        } else {
            // When the stored id matches no user, falls back to the role 9 user (shown with the
            // public space label), then to the role 0 user's name, then to the guest user's name.
            UserInfo user = userManager.getUserById(currentID);
            if (user != null) {
                userNameText.setText(user.name);
            } else {
                UserInfo publicSpaceUser = userManager.getUserByRole(9);
                UserInfo normalUser = userManager.getUserByRole(0);
                if (publicSpaceUser != null) {
                    userNameText.setText(getString(R.string.public_space));
                } else if (normalUser != null) {
                    userNameText.setText(normalUser.name);
                } else {
                    UserInfo guestUser = userManager.getGuestUser();
                    userNameText.setText(guestUser.name);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userManager = activity.getAppCache();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blabla_gesture;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_settings:
                activity.popFragment();
                break;
            case R.id.rl_double_tap:
                showUserDialog();
                break;
            default:
                break;
        }
    }

    private void showUserDialog() {
        UserSwitchDialog userSwitchDialog = new UserSwitchDialog(activity,
                userManager, this);
        userSwitchDialog.show(activity.getFragmentManager(), "user_dialog");
    }

    @Override
    public void onResult(UserInfo info) {
        userNameText.setText(info.name);
    }

}
