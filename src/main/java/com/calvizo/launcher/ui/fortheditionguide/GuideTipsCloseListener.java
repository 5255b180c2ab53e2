/*
 * Callback run when the close icon of a tips bubble is tapped.
 */
package com.calvizo.launcher.ui.fortheditionguide;

public interface GuideTipsCloseListener {

	void onClose();
}
