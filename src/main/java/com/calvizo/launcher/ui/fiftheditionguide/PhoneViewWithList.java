package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.ViewAnimations;
import com.calvizo.launcher.util.ViewUtils;

/**
 * The "myself" phone. Below its text it holds a list with one item per phone that merges into
 * it, in merge order: lover, colleague, guest (indices 1 to 3 of PhoneView.phoneTextIds).
 */
public class PhoneViewWithList extends PhoneViewWithText {

    /**
     * How long one item takes to fade in.
     */
    protected final long animationDuration = 500;

    protected LinearLayout listContentParent;
    protected TextView[] listItems;

    public PhoneViewWithList(Context context) {
        this(context, null);
    }

    public PhoneViewWithList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneViewWithList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflated after the text content, so the list lies above it in frameContainer.
        FrameLayout.inflate(context, R.layout.first_anim_phone_view_list_content, frameContainer);
        listContentParent = (LinearLayout) frameContainer.findViewById(R.id.phone_list_content);

        // Item i shows phone i + 1, with its text and colour; all start hidden.
        listItems = new TextView[listContentParent.getChildCount()];
        for (int i = 0; i < listItems.length; i++) {
            listItems[i] = (TextView) listContentParent.getChildAt(i);
            listItems[i].setText(phoneTextIds[i + 1]);
            listItems[i].setBackgroundColor(getResources().getColor(phoneColorIds[i + 1]));
            ViewUtils.hideViews(listItems[i]);
        }
    }

    /**
     * Shows the first count items; an item that turns visible fades in. The others are hidden.
     */
    public void showItems(int count) {
        for (int i = 0; i < listItems.length; i++) {
            if (i < count) {
                if (listItems[i].getVisibility() != View.VISIBLE) {
                    ViewUtils.showView(listItems[i]);
                    ViewAnimations.fadeIn(listItems[i], animationDuration, null);
                }
            } else {
                ViewUtils.hideViews(listItems[i]);
            }
        }
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public View getListContentParent() {
        return listContentParent;
    }
}
