package com.calvizo.launcher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.ui.view.BubbleTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon of a folder on the workspace.
 */
public class FolderIcon extends FrameLayout implements View.OnClickListener {

    private final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private BubbleTextView label;
    private Folder folder;

    public FolderIcon(Context context) {
        super(context);
        init();
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        label = new BubbleTextView(getContext());
        label.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.views_folder_icon), null, null);
        label.setDuplicateParentStateEnabled(true);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    /**
     * Shows the folder's name; a tap opens the folder with these apps.
     */
    public void bind(CharSequence title, List<AppInfo> items) {
        apps.clear();
        apps.addAll(items);
        label.setText(title);
        setContentDescription(title);
        getFolder().bind(title, apps);
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public Folder getFolder() {
        if (folder == null) {
            folder = new Folder(getContext());
            // The open folder's tag is its icon.
            folder.setTag(this);
        }
        return folder;
    }

    /**
     * Taps on the apps in the folder go to the listener.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        getFolder().getContent().setOnItemClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        openFolder();
    }

    /**
     * Opens the folder over the screen the icon is on: in the view that holds the workspace, or
     * the window's content when the icon is not on a workspace.
     */
    public void openFolder() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof Workspace)) {
            parent = parent.getParent();
        }
        ViewGroup container;
        if (parent != null && parent.getParent() instanceof ViewGroup) {
            container = (ViewGroup) parent.getParent();
        } else {
            container = (ViewGroup) getRootView().findViewById(android.R.id.content);
        }
        getFolder().open(container);
    }

    public void closeFolder() {
        getFolder().close();
    }
}
