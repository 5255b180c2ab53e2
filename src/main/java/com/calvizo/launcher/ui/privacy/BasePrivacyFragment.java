package com.calvizo.launcher.ui.privacy;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.calvizo.framework.privacy.ProtectionItem;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Base of the privacy check pages. The host activity is a PrivacyDetectionActivity: the pages read
 * its pending (risk) and done (protected) items and report each step to it as a message code
 * through MessageCallback.
 */
public abstract class BasePrivacyFragment extends BaseFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    /**
     * Runs once the host is known, before any view is made.
     */
    public void attachContext(Context context) {
    }

    public ArrayList<ProtectionItem> getRiskItems() {
        return ((PrivacyDetectionActivity) activity).getPendingItems();
    }

    public ArrayList<ProtectionItem> getProtectedItems() {
        return ((PrivacyDetectionActivity) activity).getDoneItems();
    }

    /**
     * Secure when no risk is left.
     */
    public boolean isSecure() {
        ArrayList<ProtectionItem> items = getRiskItems();
        return items == null || items.isEmpty();
    }

    /**
     * Sends a step code to the host, which handles it on its own thread.
     */
    public void notifyStep(int what) {
        if (activity instanceof MessageCallback) {
            ((MessageCallback) activity).shouldHandle(what);
        }
    }

    public void sendMessage(Message message) {
        if (activity instanceof MessageCallback) {
            ((MessageCallback) activity).onMessage(message);
        }
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return activity;
    }

    public boolean isAttached() {
        return isAdded() && !isDetached();
    }

    /**
     * While the permission guide shows above the settings, back is kept from the host.
     */
    public void setOverlayShown(boolean shown) {
        if (activity instanceof PrivacyDetectionActivity) {
            ((PrivacyDetectionActivity) activity).setBackEnabled(shown);
        }
    }
}
