/*
 * Row callbacks for protection items, plus a state change that carries a count.
 */
package com.calvizo.launcher.ui.privacy;

import com.calvizo.framework.privacy.ProtectionItem;

public interface PrivacyItemListener {

    /**
     * PrivacyItemAdapter calls this on every bind to fill the view for that item.
     */
    void onItemToggled(PrivacyItemView view, ProtectionItem item);

    void onItemClicked(PrivacyItemView view, ProtectionItem item);

    void onItemLongClicked(PrivacyItemView view, ProtectionItem item);

    void onStateChanged(int count);

}
