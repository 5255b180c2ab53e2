/*
 * Shows one entry of the widget list, either a widget provider or a shortcut activity, as a
 * preview above its label and size in cells. The apply methods set the label and size text at once
 * and record which kind of entry the cell holds, clearing the other. ensurePreview loads the image
 * later from that recorded entry with the icon config passed in. clear empties the views and the
 * entry, so ensurePreview's empty-drawable check lets the next call load again.
 */
package com.calvizo.launcher.ui.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.WidgetProviderInfo;
import com.calvizo.launcher.listener.IconConfig;

/**
 * One widget or shortcut of the widget list: its preview over its name and size in cells.
 */
public class WidgetCell extends LinearLayout {

    /** The width and height of a cell, in px. */
    public int cellSize;

    /**
     * Found by id in onFinishInflate, so the apply methods, ensurePreview and clear need the cell
     * inflated first.
     */
    private ImageView previewView;
    private TextView nameView;
    private TextView dimsView;

    /**
     * The apply methods set one of these two and null the other; it decides what ensurePreview
     * loads.
     */
    private WidgetProviderInfo widgetInfo;
    private ResolveInfo shortcutInfo;
    private PackageManager packageManager;
    /**
     * Kept from the last apply call; clear does not drop it.
     */
    private IconConfig iconConfig;

    public WidgetCell(Context context) {
        this(context, null);
    }

    public WidgetCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellSize = getResources().getDimensionPixelSize(R.dimen.views_widget_cell_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        previewView = (ImageView) findViewById(R.id.widget_preview);
        nameView = (TextView) findViewById(R.id.widget_name);
        dimsView = (TextView) findViewById(R.id.widget_dims);
    }

    public void applyFromWidgetInfo(WidgetProviderInfo info, IconConfig cache) {
        widgetInfo = info;
        shortcutInfo = null;
        iconConfig = cache;
        packageManager = getContext().getPackageManager();
        nameView.setText(info.loadLabel(packageManager));
        // The size in cells the widget asks for at least, from its minimum size in dp.
        int cell = Math.max(1, cellSize);
        // Rounded up: minWidth 250 with cellSize 100 gives 3 cells; any size, 0 included, gives at
        // least 1.
        int spanX = Math.max(1, (int) Math.ceil(info.minWidth / (double) cell));
        int spanY = Math.max(1, (int) Math.ceil(info.minHeight / (double) cell));
        dimsView.setText(getResources().getString(R.string.views_widget_dims_format, spanX, spanY));
        dimsView.setVisibility(VISIBLE);
        setContentDescription(nameView.getText());
    }

    public void applyFromResolveInfo(PackageManager pm, ResolveInfo info, IconConfig cache) {
        shortcutInfo = info;
        widgetInfo = null;
        iconConfig = cache;
        packageManager = pm;
        nameView.setText(info.loadLabel(pm));
        // Shortcuts always show as 1 x 1.
        dimsView.setText(getResources().getString(R.string.views_widget_dims_format, 1, 1));
        dimsView.setVisibility(VISIBLE);
        setContentDescription(nameView.getText());
    }

    /**
     * Loads the preview if it is not shown yet: the widget's preview image, else the icon.
     */
    public void ensurePreview() {
        // A loaded preview is kept; only clear empties it for a new load.
        if (previewView.getDrawable() != null) {
            return;
        }
        Drawable preview = null;
        if (widgetInfo != null) {
            preview = widgetInfo.loadPreviewImage(getContext(), 0);
            // Without a preview image, the package's icon is used, asked for with no component and
            // only the package name.
            if (preview == null && widgetInfo.provider != null) {
                preview = new BitmapDrawable(getResources(),
                        iconConfig.getIcon(null, widgetInfo.provider.getPackageName()));
            }
        } else if (shortcutInfo != null) {
            ActivityInfo activity = shortcutInfo.activityInfo;
            // A shortcut's icon is asked for by its activity's component and package.
            preview = new BitmapDrawable(getResources(), iconConfig.getIcon(
                    new ComponentName(activity.packageName, activity.name), activity.packageName));
        }
        // Null when neither entry is set, which leaves the preview empty so a later call tries
        // again.
        previewView.setImageDrawable(preview);
    }

    /**
     * Empties the cell for reuse.
     */
    public void clear() {
        previewView.setImageDrawable(null);
        nameView.setText(null);
        dimsView.setText(null);
        widgetInfo = null;
        shortcutInfo = null;
    }
}
