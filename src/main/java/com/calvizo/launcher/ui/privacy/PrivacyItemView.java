/*
 * Renders one ProtectionItem as a row: item.id picks the icon, title and description, and
 * needsAttention decides the action label. Both bind overloads run setItem first, which resets the
 * action view. The listener overload may then turn the action into a clickable "to protect" label.
 * The count overload replaces the description with an apps-count string.
 */
package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.framework.privacy.ProtectionItem;
import com.calvizo.launcher.R;

/**
 * One row of the privacy lists: the risk's icon, title and description, and for a risk still
 * pending the "To protect" action. A done item (needsAttention set by the host) shows "Protected".
 */
public class PrivacyItemView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView actionView;

    public PrivacyItemView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflates the layout into this view, which is why the findViewById calls below can find
        // the row's children.
        inflate(context, R.layout.privacy_item_view, this);
        iconView = (ImageView) findViewById(R.id.privacy_item_icon);
        titleView = (TextView) findViewById(R.id.privacy_item_title);
        contentView = (TextView) findViewById(R.id.privacy_item_content);
        actionView = (TextView) findViewById(R.id.privacy_item_action);
    }

    /**
     * Shows the item; its action, while it is pending, goes to the listener.
     */
    public void bind(final ProtectionItem item, final PrivacyActionListener listener) {
        setItem(item);
        // Only an item with needsAttention false, bound with a listener, gets a clickable action;
        // setItem has already hidden the action for such items.
        if (!item.needsAttention && listener != null) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(R.string.privacy_to_protect);
            // The click listener captures this exact item, so the listener is told which row was
            // pressed.
            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked(item);
                }
            });
        }
    }

    /**
     * Shows the item with the number of apps it concerns.
     */
    public void bind(ProtectionItem item, int count) {
        setItem(item);
        // This must follow setItem, which has just set the id-based description; this line
        // replaces it.
        contentView.setText(getResources().getString(R.string.privacy_item_apps_count, count));
    }

    /**
     * Shows the item without an action.
     */
    public void setItem(ProtectionItem item) {
        int title;
        int content;
        int icon;
        // Ids 8, 1 and 48 choose their own resources. Any other id, including unexpected ones,
        // falls to the message resources.
        switch (item.id) {
            case 8:
                title = R.string.privacy_item_home_title;
                content = R.string.privacy_item_home_content;
                icon = R.drawable.privacy_item_home;
                break;
            case 1:
                title = R.string.privacy_item_apps_title;
                content = R.string.privacy_item_apps_content;
                icon = R.drawable.privacy_item_apps;
                break;
            case 48:
                title = R.string.privacy_item_media_title;
                content = R.string.privacy_item_media_content;
                icon = R.drawable.privacy_item_media;
                break;
            default:
                title = R.string.privacy_item_message_title;
                content = R.string.privacy_item_message_content;
                icon = R.drawable.privacy_item_message;
                break;
        }
        iconView.setImageResource(icon);
        titleView.setText(title);
        contentView.setText(content);
        // Drops any click listener left from an earlier bind, so a reused row never reports an old
        // item.
        actionView.setOnClickListener(null);
        // needsAttention true shows the "protected" label; false hides the action until bind may
        // show it.
        if (item.needsAttention) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(R.string.privacy_item_protected);
        } else {
            actionView.setVisibility(View.GONE);
        }
    }
}
