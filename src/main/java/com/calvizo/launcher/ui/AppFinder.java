package com.calvizo.launcher.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.R;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.view.BubbleTextView;

import java.util.ArrayList;

/**
 * Finds the apps the launcher shows.
 */
public final class AppFinder {

    private AppFinder() {
    }

    /**
     * The app of the package's launcher activity, or null when the package has none.
     */
    public static AppInfo findApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null)
            return null;
        ResolveInfo resolve = pm.resolveActivity(launchIntent, 0);
        if (resolve == null || resolve.activityInfo == null)
            return null;
        ActivityInfo info = resolve.activityInfo;
        CharSequence label = resolve.loadLabel(pm);
        return new AppInfo(info.packageName, info.name,
                label != null ? label.toString() : info.packageName, null);
    }

    /**
     * The screen ids of the user, in screen order; empty for an unknown user.
     */
    public static ArrayList<Long> getScreenIds(Context context, long userId) {
        UserManager2 users = (UserManager2) ((BaseApplication) context.getApplicationContext())
                .getServiceManager().getService(2);
        UserInfo user = users.getUserById(userId);
        ArrayList<Long> screens = user != null ? users.getUserScreenIds(user) : null;
        return screens != null ? screens : new ArrayList<Long>();
    }

    /**
     * Puts the apps that the launcher's workspace does not show yet into the free cells, from the
     * page of the screen on; when the pages are full the current user gets a new screen. A tap on
     * an icon goes to the launcher. Runs on the main thread: a call from another thread is posted
     * there.
     */
    public static void bindApps(final Activity launcher, final Long screenId,
                                final ArrayList<AppInfo> apps) {
        if (apps == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final ArrayList<AppInfo> copy = new ArrayList<AppInfo>(apps);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bindApps(launcher, screenId, copy);
                }
            });
            return;
        }
        Workspace workspace = (Workspace) launcher.findViewById(R.id.workspace);
        if (workspace == null) {
            return;
        }
        BaseApplication app = (BaseApplication) launcher.getApplication();
        ArrayList<Object> shown = getShownItems(workspace);
        int page = Math.max(workspace.getWorkspaceScreens().indexOf(screenId), 0);
        int[] cell = new int[2];
        for (AppInfo info : apps) {
            if (info.intent == null || isShown(shown, info)) {
                continue;
            }
            while (true) {
                if (page >= workspace.getChildCount()) {
                    UserManager2 users = (UserManager2) app.getServiceManager().getService(2);
                    AppDataSource appStore = (AppDataSource) app.getServiceManager().getService(3);
                    workspace.insertNewScreen(appStore.nextScreenId(users.getCurrentUser(), false));
                }
                CellLayout layout = (CellLayout) workspace.getChildAt(page);
                if (layout.findCellForSpan(cell, 1, 1)) {
                    break;
                }
                page++;
            }
            BubbleTextView icon = new BubbleTextView(launcher);
            icon.applyFromAppInfo(info);
            if (launcher instanceof View.OnClickListener) {
                icon.setOnClickListener((View.OnClickListener) launcher);
            }
            workspace.addInScreen(icon, Workspace.CONTAINER_DESKTOP,
                    workspace.getScreenIdForPage(page), cell[0], cell[1], 1, 1, false);
            shown.add(info);
        }
    }

    private static ArrayList<Object> getShownItems(Workspace workspace) {
        ArrayList<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout layout = (CellLayout) workspace.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                View child = layout.getChildAt(j);
                if (child instanceof FolderIcon) {
                    shown.addAll(((FolderIcon) child).getApps());
                } else if (child.getTag() != null) {
                    shown.add(child.getTag());
                }
            }
        }
        return shown;
    }

    /**
     * Whether an item shown on the workspace is the app: the app itself, or a stored row with the
     * app's component.
     */
    private static boolean isShown(ArrayList<Object> shown, AppInfo app) {
        for (Object item : shown) {
            if (app.equals(item)) {
                return true;
            }
            if (item instanceof LauncherItem) {
                Intent intent = ((LauncherItem) item).intent;
                if (intent != null && app.componentName != null
                        && app.componentName.equals(intent.getComponent())) {
                    return true;
                }
            }
        }
        return false;
    }
}
