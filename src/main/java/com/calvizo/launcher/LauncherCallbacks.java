/*
 * Declares the callbacks a launcher host can forward to one implementing object. They cover
 * activity lifecycle and result hooks; key, touch, hover, focus, long-press and drop events on
 * views; drag, folder and app-list changes; search and query input; and getters for the host view,
 * folder icon, binder and drag items. Nothing is implemented here, so the order and thread of
 * calls are set by whatever invokes them.
 */
package com.calvizo.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.listener.AppEntry;
import com.calvizo.launcher.ui.FolderIcon;
import com.calvizo.launcher.ui.allapps.AllAppsPageBinder;

import java.util.ArrayList;
import java.util.List;

public interface LauncherCallbacks {

    /**
     * The boolean results of this and the other query, menu, click and search hooks have no fixed
     * meaning here; each implementation decides what they mean.
     */
    boolean onQueryMatched(String query);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onKeyEvent(int keyCode, KeyEvent keyEvent);

    void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults);

    void onAppLaunched(ComponentName componentName, int i);

    void onRestoreState(Bundle savedState);

    void onViewAttachedAt(View childView, int index);

    void onViewDrop(View dropView, Intent dropData, Object emptyTag);

    void onDragStart(AppEntry appEntry);

    void onFolderAttached(FolderIcon folderIcon);

    /**
     * Receives a mutable ArrayList of AppInfo, as onItemsRemovedFromList does; the interface says
     * nothing about whether the callee may keep or change it.
     */
    void onItemsAdded(ArrayList<AppInfo> appInfos);

    void onStateChanged(boolean fullscreen);

    boolean onCreateMenu(Menu menu);

    boolean onItemClick(UserInfo directAction);

    boolean onSearch(String query, boolean currentPage, Bundle extras, Rect targetBounds);

    void onPageChanged(int index);

    void onNewIntent(Intent intent);

    void onSaveState(Bundle outState);

    void onViewDetached(View view);

    void onTagSet(Object tag);

    void onItemsRemovedFromList(ArrayList<AppInfo> removeApps);

    void onVisibilityChanged(boolean visible);

    void onIntentResult(Intent intent);

    void onQueryChanged(String query);

    void onExtrasChanged(Bundle extras);

    void onViewLongPress(View longClickView);

    void onViewFocused(View focusView);

    void onResume();

    void onViewTouched(View touchView);

    boolean hasPendingWork();

    void onStop();

    void onFinish();

    void onStart();

    void onViewHovered(View hoverView);

    void onDestroy();

    void onCreate();

    boolean isReady();

    void onAttach();

    void onDetach();

    void onRefresh();

    void onRefresh2Empty();

    void onFinish2();

    void onBundleUpdated(Bundle used);

    boolean isEnabled();

    boolean isVisible();

    void onViewSelected(View selectedView);

    View getHostView();

    FolderIcon getFolderIcon();

    /**
     * The declared return type is AllAppsPageBinder, and callers receive exactly that type.
     */
    AllAppsPageBinder getDragController();

    void onViewReleased(View releasedView);

    List<AppEntry> getDragItems();

    void onPause();

    void onViewAttached(View view);
}
