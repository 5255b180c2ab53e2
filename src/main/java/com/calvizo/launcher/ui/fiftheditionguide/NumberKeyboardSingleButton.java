/*
 * A square keypad key that shows one character and switches to a pressed background when it or its
 * text is clicked. The label comes from the NumberKeyboard styled attribute at construction and
 * can be replaced by setButtonText; onMeasure keeps the key square and sizes the text from it, and
 * dispatchTouchEvent records whether a touch is under way.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;
import com.calvizo.launcher.util.ViewUtils;

public class NumberKeyboardSingleButton extends FrameLayout {
    protected Context context;
    protected TextView buttonText;

    protected boolean touchActive = false;
    protected String buttonLabel;

    public NumberKeyboardSingleButton(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // The label is read before inflating and initViews, which passes it to setButtonText;
        // without attrs, or in the layout editor, it stays null and no text is set.
        if (attrs != null && !isInEditMode()) {
            final TypedArray styledAttributes = this.context.getTheme().obtainStyledAttributes(attrs, StyleableIds.Styleable.NumberKeyboard, defStyle, 0);

            buttonLabel = styledAttributes.getString(0);
        }

        inflate(context, R.layout.first_anim_showcase_number_keyboard_single_button, this);

        initViews();
    }

    public NumberKeyboardSingleButton(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyboardSingleButton(final Context context) {
        this(context, null);
    }

    protected void initViews() {
        buttonText = (TextView) findViewById(R.id.keyboard_button_textview);

        ViewUtils.setClickListeners(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setPressedBackground();
            }
        }, buttonText, this);

        setButtonText(buttonLabel);
    }

    public void setButtonText(final String buttonLabel) {
        String buttonText4Show = "";

        if (!TextUtils.isEmpty(buttonLabel)) {
            // Only the first character is shown, e.g. "12" shows "1"; a null or empty label leaves
            // the current text unchanged.
            buttonText4Show = buttonLabel.length() > 1 ? buttonLabel.substring(0, 1) : buttonLabel;
            buttonText.setText(buttonText4Show);
        }
    }

    public void setPressedBackground() {
        buttonText.setBackgroundResource(R.drawable.first_anim_num_btn_bg_pressed);
    }

    public void setNormalBackground() {
        buttonText.setBackgroundResource(R.drawable.first_anim_num_btn_bg);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The spec with the smaller size is used for both sides, so the key measures square.
        int smallest = MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec)
                ? widthMeasureSpec : heightMeasureSpec;
        int squareMeasureSpec = (~0xffffff & smallest) | (0xffffff & smallest);
        super.onMeasure(squareMeasureSpec, squareMeasureSpec);
        // Text size in px is half the spec's size bits, e.g. a 120px key gets 60px text.
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0xffffff & squareMeasureSpec) >> 1);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Only DOWN and MOVE mark the touch as active; UP, CANCEL and any action carrying a
        // pointer index in its bits clear it. The event is always passed on to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchActive = true;
                break;

            default:
                touchActive = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
