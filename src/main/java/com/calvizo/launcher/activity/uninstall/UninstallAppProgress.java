/*
 * Shows the chosen app's icon and label over a spinning progress bar, adds the app to the current
 * user's hidden-app list through postRunnable, and closes with a toast about two seconds after
 * resuming. The ApplicationInfo comes in the "mAppInfo" extra that UserUninstallerActivity sets,
 * and onCreate reads it before binding views or hiding.
 */
package com.calvizo.launcher.activity.uninstall;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UninstallAppProgress extends BaseActivity {

    private ProgressBar progressBar;
    private ApplicationInfo appInfo;
    private PackageManager packageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_progress);
        Intent intent = getIntent();
        packageManager = getPackageManager();
        appInfo = (ApplicationInfo) intent.getParcelableExtra("mAppInfo");

        // Must run after setContentView and after packageManager and appInfo are set, because it
        // finds views and loads the icon and label from them.
        registerDestroyReceiver();
        hideFromCurrentSpace();
    }

    /**
     * The "uninstall" removes the app from the current space only: it joins that space's hidden
     * apps, in the background while the progress shows. The package stays installed.
     */
    private void hideFromCurrentSpace() {
        final String packageName = appInfo.packageName;
        postRunnable(new Runnable() {
            @Override
            public void run() {
                ServiceManager services = ((BaseApplication) getApplication()).getServiceManager();
                UserInfo user = ((UserManager2) services.getService(2)).getCurrentUser();
                AppDataSource apps = (AppDataSource) services.getService(3);
                AppInfo app = apps.getApp(packageName);
                // With no current user or no AppInfo for the package, nothing is written and the
                // hidden list stays as it was.
                if (user == null || app == null) {
                    return;
                }
                // Works on a copy of the current hidden list and adds the app only if contains
                // (which uses AppInfo equality) finds no match, so repeated runs add no duplicate;
                // the whole list then goes back to setHiddenApps.
                ArrayList<AppInfo> hidden = new ArrayList<AppInfo>(apps.getHiddenApps(user));
                if (!hidden.contains(app)) {
                    hidden.add(app);
                }
                apps.setHiddenApps(user, hidden);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules a fresh one-shot Timer, and after 2000 ms its task closes the
        // screen.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside the task ends the Timer's thread once this run returns.
                timer.cancel();
                // TimerTask runs on the Timer's own thread, so finish and the toast are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UninstallAppProgress.this.finish();
                        Toast.makeText(getApplication(), getString(R.string.user_uninstall), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 2000);
    }

    private void registerDestroyReceiver() {

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // No real progress is tracked; the bar only spins until the timer closes the screen.
        progressBar.setIndeterminate(true);
        setProgressBarIndeterminateVisibility(true);
        ((ImageView) findViewById(R.id.app_icon)).setImageDrawable(appInfo.loadIcon(packageManager));
        ((TextView) findViewById(R.id.app_name)).setText(appInfo.loadLabel(packageManager));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
