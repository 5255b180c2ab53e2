/*
 * Receives drag moves and swipe dismissals, by adapter position, from ItemTouchCallback.
 */
package com.calvizo.launcher.ui.message.touch;

public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
