/*
 * Reads device traits and picks window settings: the manufacturer, whether a smart bar or hardware
 * menu key exists, display sizes, and Google account names. Account names come from a saved
 * preference set first, and AccountManager is queried only when that set is empty. The
 * manufacturer is lowercased once in the constructor and kept for isHuawei. AppConfig flags decide
 * whether readDisplaySize reports the real or the usable size, and whether getOverlayWindowType
 * uses a toast window. getOverlayWindowType relies on hasNoSmartBar.
 */
package com.calvizo.launcher.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.calvizo.framework.util2.PermissionHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Device Info
 *
 */
public class DeviceInfo {

    private final String manufacturer;


    public DeviceInfo() {
        manufacturer = Build.MANUFACTURER.toLowerCase();
    }

    public boolean isHuawei() {
        // Logs the manufacturer through ConsolePrinter on every call before comparing.
        ConsolePrinter.printBox("MANUFACTURER", manufacturer);
        return manufacturer.equalsIgnoreCase("huawei");
    }

    public static boolean hasNoSmartBar() {
        boolean hasAdbMenuKey;
        try {
            // Class.getMethod throws when Build has no public hasSmartBar and never returns null.
            // A failed lookup therefore yields true, and a found method yields false.
            Method hasSmartBar = Build.class.getMethod("hasSmartBar");
            hasAdbMenuKey = hasSmartBar == null;
        } catch (Exception e) {
            hasAdbMenuKey = true;
        }
        return hasAdbMenuKey;
    }

    public boolean hasPermanentMenuKey2(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Reports whether the device has a hardware menu key, as seen by ViewConfiguration.
        return configuration.hasPermanentMenuKey();
    }

    @SuppressLint("NewApi")
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height;
        // From API 17 the height comes from getRealMetrics, the full physical height including
        // system bar areas. Older versions fall back to the usable height from getDisplaySize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            wm.getDefaultDisplay().getRealMetrics(metrics);
            height = metrics.heightPixels;
        } else {
            height = getDisplayHeight(context);
        }
        return height;
    }

    public static int getDisplayWidth(Context context) {
        return getDisplaySize(context)[0];
    }

    public static int getDisplayHeight(Context context) {
        return getDisplaySize(context)[1];
    }

    public static int[] getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Index 0 is the width and index 1 the height of the default display's usable area, which
        // excludes system decorations.
        return new int[]{width, height};

    }

    public void readDisplaySize(Point point, Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Writes into the caller's point rather than returning a value. useRealSize true gives the
        // full physical size, false gives the usable size.
        if(AppConfig.useRealSize){
            display.getRealSize(point);
        }else{
            display.getSize(point);
        }
    }

    public static List<String> getCachedGoogleAccounts(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                "global_prefs", Context.MODE_PRIVATE);
        // A missing key gives an empty set, which sends the code to the live AccountManager lookup
        // below.
        Set<String> set = sp.getStringSet("google_accounts_after_authorize", new HashSet<String>());
        List<String> accounts = new ArrayList<String>(set);
        if (AndroidUtils.isEmpty(accounts)) {
            if (!PermissionHelper.hasAccountsPermission(context)) {
                // Returns null rather than an empty list when nothing is cached and the accounts
                // permission is missing, so callers must handle both null and empty.
                return null;
            }
            accounts = fetchGoogleAccounts(context);
        }
        return accounts;
    }

    public static List<String> fetchGoogleAccounts(Context context) {
        AccountManager accountMgr = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountMgr
                .getAccountsByType("com.google");
        List<String> validAccounts = new ArrayList();
        for (Account account : accounts) {
            validAccounts.add(account.name);
        }
        return validAccounts;
    }

    /**
     * Picks the window type for overlay windows: a toast window where allowed,
     * otherwise a phone window (no smart bar) or a system alert window.
     */
    public static int getOverlayWindowType() {
        // Android 8 and later take only TYPE_APPLICATION_OVERLAY over other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Below Android 8, the smart-bar result selects which AppConfig flag allows a toast
        // window. For example, with no smart bar and toastWithoutSmartBar false, the result is
        // TYPE_PHONE.
        boolean appHasNoSmartBar = hasNoSmartBar();
        boolean useToastWindow = false;
        if (appHasNoSmartBar) {
            useToastWindow = AppConfig.toastWithoutSmartBar;
        } else {
            useToastWindow = AppConfig.toastWithSmartBar;
        }
        int type;
        if (useToastWindow) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (appHasNoSmartBar) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        return type;
    }
}
