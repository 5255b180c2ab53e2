package com.calvizo.launcher.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A vertical group of checkable rows of which at most one is checked. Rows are matched by view
 * id; check(id) checks that row, unchecks the others and tells the listener.
 */
public class CustomRadioGroup extends LinearLayout {

    public interface CheckedChangeListener {
        void onRadioChecked(CustomRadioGroup group, int checkedId);
    }

    private CheckedChangeListener listener;
    private int checkedId = View.NO_ID;

    public CustomRadioGroup(Context context) {
        this(context, null);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public void check(int id) {
        checkedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(child.getId() == id);
            }
        }
        if (listener != null) {
            listener.onRadioChecked(this, id);
        }
    }

    public int getCheckedId() {
        return checkedId;
    }
}
