/*
 * Hosts the launcher settings screen: onCreate adds a SettingsFragment and logs a home_settings
 * debug event. Permission results go to whichever fragment is at the top of the back stack, but
 * only if it implements PermissionHelper.PermissionCallback. Back presses are ignored while the
 * activity is paused; otherwise, like popFragment, the activity finishes once the back stack is
 * empty. The settings fragment is kept in a field so window focus changes can reach it.
 */
package com.calvizo.launcher.activity;

import android.os.Bundle;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.settings.SettingsFragment;
import com.calvizo.launcher.fragment.BaseFragment;

import java.util.List;

public class LauncherSettingsActivity extends BaseFragmentActivity {
    /**
     * Set in onCreate and kept so onWindowFocusChanged calls into the same instance that was
     * added.
     */
    private SettingsFragment settingsFragment;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // getTopFragment returns null for an empty back stack, and instanceof is false for null,
        // so nothing is passed on in that case.
        BaseFragment fragment = getTopFragment();
        if (fragment instanceof PermissionHelper.PermissionCallback) {
            ((PermissionHelper.PermissionCallback) fragment).onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        BaseFragment fragment = getTopFragment();
        if (fragment instanceof PermissionHelper.PermissionCallback) {
            ((PermissionHelper.PermissionCallback) fragment).onPermissionsDenied(requestCode, perms);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        settingsFragment = new SettingsFragment();
        addFragment(settingsFragment, true);
        CrashReporter.getInstance(this);
        CrashReporter.logDebugInfo("home_settings");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window gains focus, the fragment's onStop is called directly as a plain
        // method call, not through the FragmentManager lifecycle.
        if (hasFocus) {
            if (settingsFragment != null) {
                settingsFragment.onStop();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_base_activity;
    }

    @Override
    public int getContainerId() {
        return R.id.ll_base_account;
    }

    /**
     * Returns null when getBackStackEntryCount() is zero. Otherwise it reads entry count - 1 (e.g. a count of 3 reads entry
     * 2). The cast throws ClassCastException if the result is not a BaseFragment.
     */
    public BaseFragment getTopFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        } else {
            String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            return (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }
    }

    @Override
    public void popFragment() {
        super.popFragment();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    /**
     * Set true in onPause and false in onResume; onBackPressed reads it so a back press that
     * arrives while paused does nothing.
     */
    private boolean paused;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onBackPressed() {
        if (!paused) {
            super.onBackPressed();
            // Checked after super, so the activity closes once getBackStackEntryCount() reaches zero.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        }
    }
}
