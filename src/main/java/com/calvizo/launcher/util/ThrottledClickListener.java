/*
 * Click listener that forwards a click to onThrottledClick only when more than one second has
 * passed since the last accepted click. Ignored clicks do not restart the one-second window.
 */
package com.calvizo.launcher.util;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener
{

    /**
     * Starts at zero, so the first click on each listener instance always passes.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v)
    {
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();

        if (now - lastClickTime > 1000) 
        {
            this.lastClickTime = now;

            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
