/*
 * Inflates the notification row layout into itself and fills its icon and three text views through
 * setContent.
 */
package com.calvizo.launcher.ui.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;

/**
 * One notification row: the app icon, its label over the notification text, and the time.
 */
public class AppMessageView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView summaryView;
    private final TextView timeView;

    public AppMessageView(Context context) {
        super(context);
        // attachToRoot is true, so the inflated children join this view and the findViewById calls
        // below can reach them.
        LayoutInflater.from(context).inflate(R.layout.item_app_message, this, true);
        // Matches the parent's width so rows span the list; the height follows the content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);

        iconView = (ImageView) findViewById(R.id.message_app_icon);
        titleView = (TextView) findViewById(R.id.message_title);
        summaryView = (TextView) findViewById(R.id.message_summary);
        timeView = (TextView) findViewById(R.id.message_time);
    }

    /**
     * Each call replaces all four parts, and a null icon or text leaves that part empty.
     */
    public void setContent(Drawable icon, String title, String summary, String time) {
        iconView.setImageDrawable(icon);
        titleView.setText(title);
        summaryView.setText(summary);
        timeView.setText(time);
    }
}
