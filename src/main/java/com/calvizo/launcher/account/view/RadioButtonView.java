/*
 * Shows a padded text row whose end compound drawable marks the checked state, so a
 * CustomRadioGroup can check it through Checkable.
 */
package com.calvizo.launcher.account.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * A row of a CustomRadioGroup: its text, with the checked or the unchecked mark at the end.
 */
public class RadioButtonView extends TextView implements Checkable {

    private int checkDrawableId;
    private int uncheckDrawableId;
    private boolean checked;

    public RadioButtonView(Context context) {
        super(context);
        // 16dp converted to pixels; at density 2.0 this is 32 pixels on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setcheckText(String text) {
        setText(text);
    }

    public void setCheckDrawableId(int drawableId) {
        checkDrawableId = drawableId;
        // The mark is redrawn at once, so the drawable ids and setChecked can be called in any
        // order.
        updateMark();
    }

    public void setUncheckDrawableid(int drawableId) {
        uncheckDrawableId = drawableId;
        updateMark();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateMark();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void updateMark() {
        // Only the end slot holds a drawable; an id of 0 there, as before either setter has run,
        // shows no mark.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? checkDrawableId : uncheckDrawableId, 0);
    }
}
