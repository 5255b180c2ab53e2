package com.calvizo.launcher.ui.privacy;

import com.calvizo.framework.privacy.ProtectionItem;

/**
 * Told when the action of a privacy item row is pressed.
 */
public interface PrivacyActionListener {

    void onActionClicked(ProtectionItem item);
}
