/*
 * Shows the message box as tabs. onCreate makes a toolbar the action bar, feeds a ViewPager from
 * MessageBoxPagerAdapter, binds a TabLayout to that pager and registers a receiver for the
 * activity-destroy broadcast, which onDestroy unregisters. Back key events go through
 * dispatchKeyEvent, where only the key-up runs the press-twice-to-exit logic; it shares a static
 * flag that a delayed handler message resets. Permission results go to PermissionHelper with this
 * activity as the callback. finishIfAllowed lets the receiver close the screen when allowExit
 * agrees.
 */
package com.calvizo.launcher.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.Toast;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.notification.AsyncMessageManager;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.receiver.ActivityDestroyReceiver;
import com.calvizo.launcher.receiver.ReceiverCallback;
import com.calvizo.launcher.ui.message.MessageBoxPagerAdapter;

import java.util.List;

/**
 * Tabbed message box. It extends AppCompatActivity directly rather than BaseFragmentActivity,
 * so it wires its own permission forwarding and destroy receiver.
 */
public class MessageBoxActivity extends android.support.v7.app.AppCompatActivity implements PermissionHelper.PermissionCallback, ReceiverCallback {

    /**
     * Uses getClass, so a subclass reports its own simple name.
     */
    protected final String logTag = this.getClass().getSimpleName();
    private ActivityDestroyReceiver destroyReceiver;

    private Toolbar toolbar;

    /**
     * Static, so every instance shares it and it outlives any single one; only exitHandler's
     * message, sent two seconds after a first press, clears it.
     */
    private static boolean exitPending = false;
    /**
     * Any message clears the flag; handleBackPress sends the only one, an empty message with what
     * 0, after 2000 ms.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageBoxActivity.exitPending = false;
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back events never reach super.dispatchKeyEvent, so the activity's onBackPressed is not
        // called from here. Both the down and the up event return the current exitPending. Trace:
        // the first up sets the flag and shows the toast; the up of a second press within two
        // seconds calls finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handleBackPress();
            }
            return exitPending;
        }

        return super.dispatchKeyEvent(event);
    }

    // First back press only warns; a second one within two seconds closes the screen.
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_return_again_to_exit),
                    Toast.LENGTH_SHORT).show();
            // After 2000 ms the handler clears exitPending, so a press after that shows the toast
            // again instead of closing.
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_box);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.new_text_color));
        ViewPager viewPager = (ViewPager) findViewById(R.id.layout_container_pager);
        viewPager.setAdapter(new MessageBoxPagerAdapter(this, getSupportFragmentManager()));
        // Keeps two pages on each side of the current one alive in the pager, not just one.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.layout_sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        setSupportActionBar(toolbar);

        // Registered here and unregistered in onDestroy, so each receiver gets exactly one
        // unregisterReceiver call.
        registerDestroyReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDestroyReceiver();
    }

    public ServiceManager getServices() {
        // The cast requires the application object to be a BaseApplication; any other type throws
        // ClassCastException.
        return ((BaseApplication) getApplication()).getServiceManager();
    }

    public void runOnAppThread(Runnable runnable) {
        ((BaseApplication) getApplication()).execute(runnable);
    }

    public AsyncMessageManager getTaskQueue() {
        // Casts the service stored under id 10 to AsyncMessageManager; if another type is stored
        // there, the cast throws ClassCastException.
        return (AsyncMessageManager) getServices().getService(10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is passed as the callback, and both callback methods below are empty, so
        // results reach no further handling here.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Always true here; a subclass can override it to keep finishIfAllowed from closing the
     * screen.
     */
    protected boolean allowExit() {
        return true;
    }

    @Override
    public void finishIfAllowed() {
        if (allowExit()) {
            finish();
        }
    }

    private void registerDestroyReceiver() {
        destroyReceiver = new ActivityDestroyReceiver(this);
        // The destroy receiver is built with this activity as its ReceiverCallback, which gives it
        // finishIfAllowed.
        IntentFilter filter = new IntentFilter("com.calvizo.launcher.action.ACTIVITY_DESTROY");
        filter.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        registerReceiver(destroyReceiver, filter);
    }

    private void unregisterDestroyReceiver() {
        unregisterReceiver(destroyReceiver);
        // Cleared after unregistering, so the field no longer holds the receiver.
        destroyReceiver = null;
    }
}
