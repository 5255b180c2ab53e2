package com.calvizo.framework.accessibility;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.calvizo.framework.lifecycle.BaseService;

/**
 * Service 4: tells whether an accessibility service of this application is switched on.
 */
public class AccessibilityMonitor extends BaseService {

    public AccessibilityMonitor(Context context) {
        super(context);
    }

    /**
     * Whether the service class of this package is among the enabled accessibility services.
     */
    public boolean isServiceEnabled(String serviceClassName) {
        if (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        String packageName = context.getPackageName();
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String service : splitter) {
            int slash = service.indexOf('/');
            if (slash < 0 || !packageName.equals(service.substring(0, slash))) {
                continue;
            }
            String cls = service.substring(slash + 1);
            // The short form ".Name" is relative to the package.
            if (cls.startsWith(".")) {
                cls = packageName + cls;
            }
            if (cls.equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }
}
