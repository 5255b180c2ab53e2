/*
 * Builds an open-folder panel as a vertical stack: a centered title over a FolderPagedView of the
 * folder's apps. bind fills both parts, open adds the panel to a container at full size on page
 * zero, and close removes it. Whether the folder is open is judged only by the panel having a
 * parent, so no separate flag is kept and the two cannot disagree.
 */
package com.calvizo.launcher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppInfo;

import java.util.List;

/**
 * An open folder: its name over the pages of its apps. It covers the screen it is opened on; a
 * tap beside the pages closes it.
 */
public class Folder extends LinearLayout {

    private final TextView titleView;
    private final FolderPagedView content;

    public Folder(Context context) {
        this(context, null);
    }

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.views_folder_background);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.views_folder_title));
        int padding = getResources().getDimensionPixelSize(R.dimen.views_folder_padding);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new FolderPagedView(context);
        // A height of 0 with weight 1 lets the pages take all the height the title leaves.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Clicks on the panel's own area close the folder.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void bind(CharSequence title, List<AppInfo> apps) {
        titleView.setText(title);
        content.bindItems(apps);
    }

    public FolderPagedView getContent() {
        return content;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public boolean isOpen() {
        return getParent() != null;
    }

    /**
     * Shows the folder over the whole container, on its first page.
     */
    public void open(ViewGroup container) {
        // Adding a view that already has a parent throws, so a second open is ignored.
        if (isOpen()) {
            return;
        }
        // The page is reset before the add, so the folder opens at its first page.
        content.setCurrentPage(0);
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void close() {
        // Closing a folder that is not open does nothing.
        if (isOpen()) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
