/*
 * Confirmation screen for an app: it resolves the package named in the intent's data URI, shows
 * its icon and label, and stores the choice in GlobalPrefs under the package name. Confirming
 * hands the ApplicationInfo to UninstallAppProgress, and cancelling just closes.
 */
package com.calvizo.launcher.activity.uninstall;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.util.GlobalPrefs;

import java.util.List;

public class UserUninstallerActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmButton;
    private TextView cancelButton;
    private ApplicationInfo appInfo;
    PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_uninstall);
        registerDestroyReceiver();
        // appInfo stays null when the lookup failed. In that case no views are bound and the
        // screen closes.
        if (appInfo != null) {
            // bindViews must run before reset, because reset sets listeners on the buttons that
            // bindViews looks up.
            bindViews();
            reset();
        } else {
            finish();
        }
    }

    private void registerDestroyReceiver() {

        // For a data URI such as package:com.example.app, the scheme-specific part is
        // com.example.app.
        String packageName = getIntent().getData().getEncodedSchemeSpecificPart();
        packageManager = getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data.
            appInfo = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            CrashReporter.logDebugInfo("加载icon 失败 packageName :" + packageName + ", mAppInfo :" + appInfo);
        }
    }

    private void reset() {

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews() {
        ((ImageView) findViewById(R.id.app_icon)).setImageDrawable(appInfo.loadIcon(packageManager));
        ((TextView) findViewById(R.id.app_title)).
                setText(appInfo.loadLabel(packageManager));
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Stores true under the package name as key before the progress screen opens; cancel
            // stores false under the same key.
            GlobalPrefs.putGlobalPref(this, appInfo.packageName, true);
            openProgress();
        } else if (v == cancelButton) {
            GlobalPrefs.putGlobalPref(this, appInfo.packageName, false);
            finish();
        }
    }

    private void openProgress() {
        // The explicit class picks the target, whatever the action. The ApplicationInfo goes under
        // the key that UninstallAppProgress reads.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.putExtra("mAppInfo", appInfo);
        intent.setClass(this, UninstallAppProgress.class);
        startActivity(intent);
        // Takes this screen off the back stack behind the progress screen.
        finish();
    }
}
