/*
 * Lets a row holder react when a drag or swipe starts and ends.
 */
package com.calvizo.launcher.ui.message.touch;

public interface ItemTouchViewHolder {

    public void onItemSelected();
    public void onItemClear();
}
