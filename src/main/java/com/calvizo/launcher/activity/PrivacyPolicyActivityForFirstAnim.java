/*
 * Shows the privacy policy by adding a PrivacyPolicyFragment to the shared container. After 300 ms
 * it attaches a click listener to the fragment's back layout, so a click there finishes the
 * activity.
 */
package com.calvizo.launcher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.settings.PrivacyPolicyFragment;

import java.util.List;

public class PrivacyPolicyActivityForFirstAnim extends BaseFragmentActivity {
    protected PrivacyPolicyFragment policyFragment;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        policyFragment = new PrivacyPolicyFragment();
        addFragment(policyFragment,false);

        // Waits 300 ms before reading backLayout; if the fragment has not set it by then, nothing
        // is attached and there is no retry.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was made on the main thread in onCreate, so this already runs there,
                // and runOnUiThread runs the inner block straight away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(policyFragment.backLayout!=null){
                            policyFragment.backLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }

                    }
                });
            }
        },300);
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
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
