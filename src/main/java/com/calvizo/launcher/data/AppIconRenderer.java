package com.calvizo.launcher.data;

import android.content.ComponentName;
import android.graphics.Bitmap;

import com.calvizo.launcher.listener.IconConfig;

/**
 * An app shortcut as a view shows it, and the favorites row that stores it: draws the app's icon
 * with the shared icon config.
 */
public class AppIconRenderer extends LauncherItem {

    public Object tag;

    private final AppInfo appInfo;

    public AppIconRenderer(AppInfo appInfo) {
        super(appInfo);
        this.appInfo = appInfo;
    }

    public ComponentName getComponentName() {
        if (appInfo.componentName != null) {
            return appInfo.componentName;
        }
        return intent != null ? intent.getComponent() : null;
    }

    /**
     * The icon the app carries if it has one, else the one the config loads for its component.
     */
    public Bitmap render(IconConfig iconConfig) {
        if (appInfo.iconBitmap != null) {
            return appInfo.iconBitmap;
        }
        Bitmap icon = iconConfig.getIcon(getComponentName(), appInfo.packageName);
        appInfo.iconBitmap = icon;
        return icon;
    }
}
