/*
 * Base activity that hosts fragments in one container and holds back fragment changes until its
 * window has focus. addFragmentWithTag and popFragment act at once when windowFocused is true;
 * otherwise they queue a PendingTransaction or raise pendingPops. When focus returns,
 * onWindowFocusChanged replays the pops first and then the queued adds. onSaveInstanceState and
 * onResume set and clear a committed flag on queued entries, and that flag decides whether replay
 * skips them. It also reaches app-wide services through the application's ServiceManager, forwards
 * permission results to PermissionHelper, and keeps an ActivityDestroyReceiver registered from
 * onCreate to onDestroy.
 */
package com.calvizo.launcher.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import com.calvizo.framework.analytics.LauncherReportClient;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.lifecycle.TaskStateHandler;
import com.calvizo.framework.notification.MessageManager;
import com.calvizo.framework.accessibility.AccessibilityMonitor;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.fragment.BaseFragment;
import com.calvizo.launcher.receiver.ActivityDestroyReceiver;
import com.calvizo.launcher.receiver.ReceiverCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity
		implements PermissionHelper.PermissionCallback, ReceiverCallback {

	/**
	 * Layout resource that onCreate passes to setContentView.
	 */
	public abstract int getLayoutId();

	/**
	 * View id that receives fragments; returning -1 makes the add overloads log an error and do
	 * nothing.
	 */
	public abstract int getContainerId();

	/**
	 * Last value reported to onWindowFocusChanged; decides whether fragment adds and pops run now
	 * or are queued.
	 */
	protected boolean windowFocused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		// Created here so the queue exists before any subclass adds a fragment; onResume and
		// onWindowFocusChanged iterate it without a null check.
		pendingTransactions = new ArrayList<>(1);
		registerActivityReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterActivityReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag that onSaveInstanceState set, so entries queued before the state save
		// are replayed on the next focus gain.
		for (PendingTransaction transaction : pendingTransactions) {
			transaction.committed = false;
		}
	}

	/**
	 * Unlike the add overloads, this one neither checks the container id nor waits for window
	 * focus.
	 */
	public void removeFragment(BaseFragment pendingFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(pendingFragment);
		ft.commit();
	}

	/**
	 * Shows a Fragment without transition animation
	 */
	public void addFragment(BaseFragment pendingFragment, boolean addToBackStack) {
		addFragment(pendingFragment, 0, addToBackStack);
	}

	/**
	 * Shows a Fragment tagged with its class name
	 *
	 * @param enter 0=none, 1=vertical, 2=horizontal
	 */
	public void addFragment(BaseFragment pendingFragment, int enter, boolean addToBackStack) {
		addFragmentWithTag(pendingFragment, pendingFragment.getClass().getSimpleName(), enter, addToBackStack);
	}

	/**
	 * Add a Fragment with a Custom Tag; deferred until the window has focus
	 */
	public void addFragmentWithTag(BaseFragment pendingFragment, String tag, int enter, boolean addToBackStack) {

		int containerId = getContainerId();

		// Example: a subclass returning -1 gets only a log line, and the fragment is neither shown
		// nor queued.
		if (containerId == -1) {
			Log.e(logTag, "No View ID");
		} else if (windowFocused) {
			showFragment(containerId, pendingFragment, tag, enter, addToBackStack);
		} else {
			// The enter code is stored in the entry's containerId field and is passed back as
			// enter on replay; the real container id is read again from getContainerId at that
			// point.
			pendingTransactions.add(new PendingTransaction(pendingFragment, addToBackStack, enter, tag));
		}
	}

	public void showFragment(int containerId, BaseFragment pendingFragment, String tag, int enter, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Codes other than 1 and 2, including 0, leave the transaction without custom animations.
		switch (enter) {
			case 1: // Vertical
				ft.setCustomAnimations(R.anim.slide_down_in, R.anim.slide_up_out, R.anim.slide_up_in, R.anim.slide_down_out);
				break;
			case 2: // Horizontal
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
				break;
		}

		// Replace drops whatever fragment currently sits in the container.
		ft.replace(containerId, pendingFragment, tag);
		if (addToBackStack) {
			// The back stack entry is named after the class, even when a custom tag was given.
			ft.addToBackStack(pendingFragment.getClass().getSimpleName());
		}

		ft.commit();
	}

	/**
	 * Count of pops requested while the window lacked focus; popFragment only adds one when the
	 * back stack is non-empty at that moment.
	 */
	protected int pendingPops = 0;

	public void popFragment() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			if (windowFocused) {
				// Pops synchronously, so the back stack is already updated when this method
				// returns.
				fm.popBackStackImmediate();
			} else {
				pendingPops++;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		windowFocused = hasWindowFocus;
		// Perform pending actions

		if (windowFocused) {
			// Example: pendingPops 3 with 2 entries on the stack pops twice and leaves pendingPops
			// at 1 for the next focus gain.
			if (pendingPops > 0) {
				FragmentManager fm = getSupportFragmentManager();
				int c = fm.getBackStackEntryCount();

				while (pendingPops > 0 && c > 0) {
					fm.popBackStackImmediate();
					pendingPops--;
					// Re-read after each pop, since popBackStackImmediate changes the count.
					c = fm.getBackStackEntryCount();
				}
			}

			// Same as checking that the list is not empty.
			if (!pendingTransactions.equals(Collections.emptyList())) {
				for (PendingTransaction transaction : pendingTransactions) {
					if (!transaction.committed) {
						// Because windowFocused is now true, this call goes straight to
						// showFragment and never appends to the list being iterated; entries still
						// flagged committed are skipped.
						addFragmentWithTag(transaction.fragment, transaction.tag, transaction.containerId, transaction.addToBackStack);
					}
				}
				// Every entry is dropped after the pass, including the skipped ones.
				pendingTransactions.clear();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks queued entries so that a focus gain before onResume does not replay them.
		if (pendingTransactions != null && !pendingTransactions.isEmpty()) {
			for (PendingTransaction transaction : pendingTransactions) {
				transaction.committed = true;
			}
		}
	}

	/**
	 * Returns the application's ServiceManager, with access to main components
	 */
	public ServiceManager getAppComponent() {
		// Casts the application to BaseApplication; the helpers below use the same cast.
		return ((BaseApplication) getApplication()).getServiceManager();
	}

	public void runOnBackground(Runnable runnable) {
		((BaseApplication) getApplication()).getRunnableQueue().post(runnable);
	}

	public void runOnMainThread(Runnable runnable) {
		((BaseApplication) getApplication()).execute(runnable);
	}

	/**
	 * Execute task
	 */
	public void runTask(TaskStateHandler handler) {
		((BaseApplication) getApplication()).postTask(handler);
	}

	// Components are looked up in the ServiceManager by their id
	public UserManager2 getAppCache() {
		return (UserManager2) getAppComponent().getService(2);
	}

	public AppDataSource getAppConfig() {
		return (AppDataSource) getAppComponent().getService(3);
	}

	public AccessibilityMonitor getNetworkManager() {
		return (AccessibilityMonitor) getAppComponent().getService(4);
	}

	public LauncherReportClient getAnalyticsManager() {
		return (LauncherReportClient) getAppComponent().getService(7);
	}

	public MessageManager getDataManager() {
		return (MessageManager) getAppComponent().getService(10);
	}

	public PrivacyManager getTaskManager() {
		return (PrivacyManager) getAppComponent().getService(11);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the results to PermissionHelper with this activity as its callback.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Finishes without consulting canFinishOnPermissionDenied; subclasses override this to
		// change that.
		finish();
	}

	/**
	 * Subclasses return false to keep the activity open when finishIfAllowed is called.
	 */
	protected boolean canFinishOnPermissionDenied() {
		return true;
	}

	@Override
	public void finishIfAllowed() {
		if (canFinishOnPermissionDenied()) {
			finish();
		}
	}

	private void registerActivityReceiver() {
		// The receiver gets this activity as its ReceiverCallback.
		destroyReceiver = new ActivityDestroyReceiver(this);

		IntentFilter filter = new IntentFilter("com.calvizo.launcher.action.ACTIVITY_DESTROY");
		filter.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");

		registerReceiver(destroyReceiver, filter);
	}

	private void unregisterActivityReceiver() {
		// Pairs with registerActivityReceiver in onCreate; the reference is cleared afterwards.
		unregisterReceiver(destroyReceiver);
		destroyReceiver = null;
	}

	private class PendingTransaction {

		PendingTransaction(BaseFragment fragment, boolean addToBackStack, int containerId, String tag) {
			this.fragment = fragment;
			this.addToBackStack = addToBackStack;
			this.containerId = containerId;
			this.tag = tag;
			committed = false;
		}

		public BaseFragment fragment;
		public boolean addToBackStack;
		public int containerId;
		public String tag;
		public boolean committed;

	}

	private ArrayList<PendingTransaction> pendingTransactions;
	/**
	 * Resolved per instance, so log lines carry the concrete subclass name.
	 */
	protected final String logTag = getClass().getSimpleName();
	private ActivityDestroyReceiver destroyReceiver;
}
