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
import com.calvizo.launcher.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the app's icon and label with an indeterminate spinner, then closes itself two seconds
 * after each resume and shows a toast.
 */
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
        // The "mAppInfo" key must match the one UserUninstallerActivity.openProgress writes.
        // registerDestroyReceiver dereferences appInfo, so the extra must be present.
        appInfo = (ApplicationInfo) intent.getParcelableExtra("mAppInfo");

        // Runs after setContentView because it looks up views in that layout.
        registerDestroyReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume schedules a new one-shot timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run ends the timer's thread once the single task has fired.
                timer.cancel();
                // TimerTask runs on the timer thread, so finishing the activity and showing the
                // toast are posted to the UI thread.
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
        progressBar.setIndeterminate(true);
        setProgressBarIndeterminateVisibility(true);
        ((ImageView) findViewById(R.id.app_icon)).setImageDrawable(appInfo.loadIcon(packageManager));
        ((TextView) findViewById(R.id.app_name)).setText(appInfo.loadLabel(packageManager));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
