/*
 * Hosts the user-creation screen: onCreate places a CreateUserFragment in the ll_base_account
 * container of the shared base layout. The activity also holds an AppInfo list and an added flag,
 * which the fragment side can read and set through the accessors. Back key presses go to
 * popFragment, which pops the fragment back stack or finishes the activity when the stack is
 * empty. Results for request code 20 are passed on to the fragment found under
 * CreateUserFragment's simple class name.
 */
package com.calvizo.launcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.settings.CreateUserFragment;
import com.calvizo.launcher.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class CreateUserTypeActivity extends BaseFragmentActivity {
    /**
     * The list starts empty, and getUserList hands out this same object, so callers that change it
     * change the activity's list.
     */
    private ArrayList<AppInfo> userList = new ArrayList<>();
    /**
     * Public and false at start, so it can be changed directly as well as through setUserAdded.
     */
    public boolean userAdded = false;

    public boolean isUserAdded() {
        return userAdded;
    }

    public void setUserAdded(boolean isChange) {
        userAdded = isChange;
    }

    public ArrayList<AppInfo> getUserList() {
        return userList;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        addFragment(new CreateUserFragment(), false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_base_activity;
    }

    @Override
    public int getContainerId() {
        return R.id.ll_base_account;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only request code 20 is handled; any other code falls through the switch with no action
        // and is not passed to super.
        switch (requestCode) {

            case 20:
                // findFragmentByTag returns null when no fragment carries this tag, so the
                // fragment must have been added under its simple class name for the next call to
                // work.
                android.support.v4.app.Fragment fragcam = getSupportFragmentManager().findFragmentByTag(CreateUserFragment.class.getSimpleName());
                fragcam.onActivityResult(requestCode, resultCode, result);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling never finishes the
        // activity while back-stack entries remain.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            popFragment();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void popFragment() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // The activity finishes only when getBackStackEntryCount() reports zero; otherwise popBackStack() is called and the
        // activity stays open.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
