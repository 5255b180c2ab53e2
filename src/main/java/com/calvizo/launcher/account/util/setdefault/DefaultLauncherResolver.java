/*
 * Invisible trampoline activity that finds out which system resolver or settings screen exists on
 * the device and forwards the user there so they can pick the default home app. launchResolver
 * clears any guide overlays and resets LauncherHelper's state before starting this activity.
 * onCreate then probes candidate components in a fixed priority order, may switch SetDefaultGuide
 * tips on, starts the first match, and always finishes itself.
 */
package com.calvizo.launcher.account.util.setdefault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.calvizo.launcher.account.util.LauncherDefaultUtils;
import com.calvizo.launcher.account.util.setdefault.resolver.GineeResolverActivity;
import com.calvizo.launcher.account.util.setdefault.resolver.LGResolverActivity;
import com.calvizo.launcher.account.util.setdefault.resolver.LauncherHelper;
import com.calvizo.launcher.account.util.setdefault.resolver.MZResolverActivity;
import com.calvizo.launcher.account.util.setdefault.resolver.StdResolverActivity;

public class DefaultLauncherResolver extends Activity {
    /**
     * Fetched lazily on the first probe and reused for the rest of onCreate.
     */
    private PackageManager packageManager;

    public static void launchResolver(Context context) {
        SetDefaultGuide.getInstance(context).clearOverlays();
        LauncherHelper.resetLauncherState(context);
        LauncherDefaultUtils.startIntentSafely(context, new Intent(context, DefaultLauncherResolver.class));
    }

    private boolean isActivityResolvable(String className) {
        // Probes a component inside the "android" package by explicit class name; it is resolvable
        // when at least one activity matches.
        return isComponentResolvable("android", className);
    }

    private boolean isComponentResolvable(String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        if (packageManager == null) {
            packageManager = getPackageManager();
        }
        return packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = null;
        // Below API 23 the standard resolver is tried first. From API 23 on it is tried only after
        // the vendor resolvers and both settings screens, and then with top tips enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isActivityResolvable("com.android.internal.app.ResolverActivity")) {
            intent = new Intent(this, StdResolverActivity.class);
            Log.d(getClass().getSimpleName(), "StdResolverActivity");

        } else if (isActivityResolvable("com.android.internal.app.ResolverActivityEx")) {
            intent = new Intent(this, LGResolverActivity.class);
            Log.d(getClass().getSimpleName(), "LGResolverActivity");

        } else if (isActivityResolvable("com.android.internal.app.MzResolverActivity")) {
            intent = new Intent(this, MZResolverActivity.class);
            Log.d(getClass().getSimpleName(), "MZResolverActivity");

        } else if (isActivityResolvable("com.amigo.internal.app.AmigoResolverActivity")) {
            intent = new Intent(this, GineeResolverActivity.class);
            Log.d(getClass().getSimpleName(), "GineeResolverActivity");

        } else if (isComponentResolvable("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity")) {
            // The settings screens trigger their own SetDefaultGuide tips, because the user has to
            // act inside system settings rather than a chooser.
            intent = LauncherHelper.createPreferredSettingsIntent(this);
            SetDefaultGuide.getInstance(getApplicationContext()).showChangeDefaultTips();
            Log.d(getClass().getSimpleName(), "showHuaweiTips");

        } else if (isComponentResolvable("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity")) {
            intent = LauncherHelper.createHomeSettingsIntent();
            SetDefaultGuide.getInstance(getApplicationContext()).showHomeDefaultTips();
            Log.d(getClass().getSimpleName(), "showLollipopTips");

        } else if (isActivityResolvable("com.android.internal.app.ResolverActivity")) {
            intent = new Intent(this, StdResolverActivity.class);
            SetDefaultGuide.useTopTips = true;
            Log.d(getClass().getSimpleName(), "ResolverActivity_6.0");

        }
        // On API 21 and above, top tips are forced on for every brand except the one excluded by
        // the string compare. This happens whichever branch was chosen above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !"xiaomi".equalsIgnoreCase(Build.BRAND)) {
            SetDefaultGuide.useTopTips = true;
        }


        if (intent != null) {
            // Start the selected resolver or settings screen
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);

        } else if (LauncherHelper.hasHomeSettings(this)) {
            // Open home settings when all else fails
            intent = new Intent(Settings.ACTION_HOME_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            // Open chooser
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

        }

        // Finishes right after forwarding so this activity does not stay in the back stack.
        finish();
    }
}
