/*
 * Runs as the Android accessibility service and hands its work to an AccessibilityBridge, which
 * also calls back through ActionListener to trigger global actions. onCreate makes sure the
 * application's ServiceManager is initialized, then builds and initializes the bridge and
 * registers this service as its listener. After that, lifecycle calls, configuration changes and
 * three kinds of accessibility event are forwarded to the bridge. Every forwarding call checks the
 * bridge for null, so nothing is forwarded while initServices has not yet assigned it.
 */
package com.calvizo.launcher.service;

import android.content.res.Configuration;
import android.view.accessibility.AccessibilityEvent;

import com.calvizo.framework.accessibility.AccessibilityBridge;
import com.calvizo.framework.accessibility.ActionListener;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;

public final class AccessibilityService extends android.accessibilityservice.AccessibilityService implements ActionListener {

    private static final String TAG = AccessibilityService.class.getSimpleName();

    private AccessibilityBridge accessibilityHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        initServices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (accessibilityHandler != null) {
            // The listener is detached before dispose so the bridge no longer holds this service
            // as its action target once the service is being destroyed.
            accessibilityHandler.setListener(null);
            accessibilityHandler.dispose();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (accessibilityHandler != null) {
            accessibilityHandler.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (accessibilityHandler != null) {
            // Focus, window-state and window-content events each go to a different bridge method;
            // every other event type is dropped.
            switch (event.getEventType()) {
                case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                    accessibilityHandler.onAccessibilityEvent(event);
                    break;

                case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                    accessibilityHandler.forwardEvent(event);
                    break;

                case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                    accessibilityHandler.onAccessibilityEventExtra(event);
                    break;
            }
        }
    }

    @Override
    public void onInterrupt() {
        if (accessibilityHandler != null) {
            accessibilityHandler.notifyInterrupted();
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        if (accessibilityHandler != null) {
            accessibilityHandler.notifyConnected();
        }
    }

    @Override
    public void perform(int action) {
        // Called by the bridge; the int is passed unchanged to performGlobalAction, so it must be
        // one of the platform's global action constants.
        performGlobalAction(action);
    }

    private ServiceManager getAppComponent() {
        return ((BaseApplication) getApplication()).getServiceManager();
    }

    /**
     * Order matters: the shared ServiceManager is initialized first, then the bridge is built from
     * the application and initialized, and only then is this service set as its listener.
     */
    public void initServices() {
        ServiceManager appComponent = getAppComponent();
        if (!appComponent.isInitialized()) {
            appComponent.initialize();
        }

        BaseApplication app = (BaseApplication) getApplication();
        accessibilityHandler = new AccessibilityBridge(app);
        if (!accessibilityHandler.isInitialized()) {
            accessibilityHandler.initialize();
        }

        // The listener is set after initialize, so it is in place only once the bridge has
        // finished setting up.
        accessibilityHandler.setListener(this);
    }

}
