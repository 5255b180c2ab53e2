/*
 * One recent-app cell: bind stores a package name and shows its title and icon, and taps or long
 * presses on the icon or title report that package name to the RecentAppListener.
 */
package com.calvizo.launcher.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;

public class RecentAppItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private ImageView appIcon;
    private TextView appTitle;
    private final RecentAppListener listener;
    /**
     * Null until bind is first called, so a tap before then passes null to the listener.
     */
    private String packageName;

    public RecentAppItemView(Context context, RecentAppListener listener) {
        this(context, null, listener);
    }

    public RecentAppItemView(Context context, AttributeSet attrs, RecentAppListener listener) {
        this(context, attrs, 0, listener);
    }

    public RecentAppItemView(Context context, AttributeSet attrs, int defStyleAttr, RecentAppListener listener) {
        super(context, attrs, defStyleAttr);
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_overlay_recent_app_item, this, true);
        setClickable(true);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onAppClick(packageName);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onAppLongClick(packageName);
        }
        // Returns true even with no listener, so the long press is consumed and no click follows
        // it.
        return true;
    }

    public ImageView getAppIconView() {
        return appIcon;
    }

    public TextView getAppTitleView() {
        return appTitle;
    }

    public void bind(String packageName, CharSequence title, Bitmap icon) {
        // Rebinding replaces all three values, which lets a recycled cell show another app.
        this.packageName = packageName;
        appTitle.setText(title);
        appIcon.setImageBitmap(icon);
    }

    private void initViews() {
        appIcon = (ImageView) findViewById(R.id.app_icon);
        // Both child views route to this object; the cell itself is clickable but has no listener
        // set here.
        appIcon.setOnClickListener(this);
        appIcon.setOnLongClickListener(this);
        appTitle = (TextView) findViewById(R.id.app_title);
        appTitle.setOnClickListener(this);
        appTitle.setOnLongClickListener(this);
    }
}
