package com.calvizo.launcher.data;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calvizo.launcher.listener.IconConfig;

/**
 * An app shortcut as a view shows it: draws the app's icon with the shared icon config.
 */
public class AppIconRenderer extends ItemInfo {

    public Object tag;
    public Intent intent;
    public CharSequence title;

    private final AppInfo appInfo;

    public AppIconRenderer(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.intent = appInfo.intent;
        this.title = appInfo.title;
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
