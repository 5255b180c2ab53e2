/*
 * Phone frame view that inflates a text area into the frame container inherited from PhoneView and
 * offers setters for that text's content, background colour and size in sp.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.FontManager;

public class PhoneViewWithText extends PhoneView {

    public TextView contentText;

    public PhoneViewWithText(Context context) {
        this(context, null);
    }

    public PhoneViewWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneViewWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // This needs the parent's frameContainer, so it must run after the super call; the text
        // view is then looked up inside that container.
        FrameLayout.inflate(context, R.layout.first_anim_phone_view_text_content, frameContainer);
        contentText = (TextView) frameContainer.findViewById(R.id.phone_frame_text);
        // FontManager is given this context first, then font 1 is selected and applied to the
        // single text view.
        FontManager.with(context);
        FontManager.selectFont(1);
        FontManager.applyFont(new TextView[]{contentText});
    }

    public void setContent(String text) {
        contentText.setText(text);
    }

    public void setContent(int stringId) {
        // Resolves the string resource through the context kept by the parent class.
        contentText.setText(context.getString(stringId));
    }

    public void setBgColor(int colorId) {
        // colorId is a colour resource id, not a packed colour value, so it is resolved through
        // the resources first.
        contentText.setBackgroundColor(context.getResources().getColor(colorId));
    }

    public void setContentSizeUnitSp(float sizeInSp) {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);
    }
}
