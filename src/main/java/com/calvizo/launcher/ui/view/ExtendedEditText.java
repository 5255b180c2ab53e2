/*
 * Lets a listener catch release of the back key before the input method handles it.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    public interface OnBackKeyListener {

        /**
         * Return true to consume the back key release, or false to let it pass on.
         */
        boolean onBackKey();

    }

    private OnBackKeyListener backKeyListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release is routed to the listener, and the press goes to super. With no
        // listener set, the release returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return (backKeyListener != null ? backKeyListener.onBackKey() : false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
