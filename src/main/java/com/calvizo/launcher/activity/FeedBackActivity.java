/*
 * Hosts the feedback screen by adding a FeedbackFragment to the activity_feed_back container of
 * its own layout. A back press runs the default handling and then finishes the activity.
 * popFragment finishes it once the back stack is empty.
 */
package com.calvizo.launcher.activity;

import android.os.Bundle;
import android.view.View;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.settings.FeedbackFragment;

import java.util.List;

public class FeedBackActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        addFragment(new FeedbackFragment(), true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public int getContainerId() {
        return R.id.activity_feed_back;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after super.onBackPressed, so the activity closes even when the default
        // handling only popped a fragment.
        finish();

    }

    @Override
    public void popFragment() {
        super.popFragment();
        // Checked after super's pop, so the activity closes once getBackStackEntryCount() reaches zero.
        if(getSupportFragmentManager().getBackStackEntryCount()==0){
            finish();
        }
    }
}
