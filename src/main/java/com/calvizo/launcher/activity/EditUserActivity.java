/*
 * Hosts the user-editing screen: onCreate adds an EditUserFragment to the ll_base_account
 * container. The activity holds the state for that flow (a modified flag, an editable flag and an
 * AppInfo list) and exposes it through getters and setters. The back key is consumed and turned
 * into popFragment, which pops one back-stack entry or finishes the activity when none remain.
 */
package com.calvizo.launcher.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.settings.EditUserFragment;
import com.calvizo.launcher.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class EditUserActivity extends BaseFragmentActivity {
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
    /**
     * Both flags start false and are public, so they can be set directly as well as through the
     * setters.
     */
    public boolean userModified = false;
    private ArrayList<AppInfo> userList = new ArrayList<>();
    /**
     * Returns the activity's own list object, which starts empty, so changes made by callers stay
     * in the activity.
     */
    public ArrayList<AppInfo> getUserList() {
        return userList;
    }

    public boolean editable = false;
    public boolean getEditable(){
        return editable;
    }
    public void setEditable(boolean isEditable){
        this.editable = isEditable;
    }


    public boolean isUserModified() {
        return userModified;
    }


    public void setUserModified(boolean isChange) {
        userModified = isChange;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        addFragment(new EditUserFragment(), false);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the key from reaching the default handling, so only popFragment
        // decides whether the activity closes.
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
        // Finishes only when getBackStackEntryCount() reports zero; otherwise popBackStack() is called and the activity stays
        // open.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }

    }
}
