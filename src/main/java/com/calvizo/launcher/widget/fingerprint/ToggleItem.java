/*
 * A clickable row that shows an icon, a title and an on/off switch image, choosing the on or off
 * image of each pair from a boolean status. The two-argument constructor reads the image resource
 * ids, the title, the starting status and the switch mode from styled attributes. A click calls
 * toggle, which flips the status, redraws both images through updateView and tells the
 * OnToggleListener.
 */
package com.calvizo.launcher.widget.fingerprint;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;

public class ToggleItem extends FrameLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private ImageView switchView;

    private int iconOnRes;
    private int iconOffRes;
    private int switchOnRes;
    private int switchOffRes;

    /**
     * Starts as true and is then overwritten from the attributes, where a missing value also gives
     * true.
     */
    private boolean status = true;
    private OnToggleListener toggleListener;

    public ToggleItem(Context context) {
        this(context, null);
    }

    public ToggleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor inflates the layout and reads the attributes; the one-argument one
        // comes here, the three-argument one leaves the child views unset.
        LayoutInflater.from(context).inflate(R.layout.toggle_item, this, true);
        iconView = (ImageView) findViewById(R.id.ic_setting_item);
        titleView = (TextView) findViewById(R.id.title_setting_item);
        switchView = (ImageView) findViewById(R.id.switch_setting_item);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.SettingsItem, 0, 0);
        // Indices 0 to 3 supply the icon-on, icon-off, switch-on and switch-off ids; a missing
        // attribute gives resource id 0.
        iconOnRes = typedArray.getResourceId(0, 0);
        iconOffRes = typedArray.getResourceId(1, 0);
        String title = typedArray.getString(4);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Mode 0 hides the switch and leaves the icon as the layout set it. Mode 1 shows the
        // switch and sets both images from status. Any other value changes neither.
        int showSwitch = typedArray.getInt(6, 0);
        switchOnRes = typedArray.getResourceId(2, 0);
        switchOffRes = typedArray.getResourceId(3, 0);
        status = typedArray.getBoolean(5, true);
        if (showSwitch == 0) {
            switchView.setVisibility(View.GONE);
        } else if (showSwitch == 1) {
            switchView.setVisibility(View.VISIBLE);
            if (status) {
                switchView.setImageResource(switchOnRes);
                iconView.setImageResource(iconOnRes);
            } else {
                switchView.setImageResource(switchOffRes);
                iconView.setImageResource(iconOffRes);
            }
        }
        typedArray.recycle();
        setOnClickListener(this);
    }

    public ToggleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Only stores the value. The images and the listener are not updated until the next
     * updateView, which runs from toggle.
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    /**
     * Both branches make the switch visible, so a row built with mode 0 shows its switch after its
     * first toggle.
     */
    private void updateView() {
        if (getStatus()) {
            switchView.setVisibility(View.VISIBLE);
            switchView.setImageResource(switchOnRes);
            iconView.setImageResource(iconOnRes);
            if (toggleListener != null) {
                toggleListener.onToggleOn();
            }
        } else {
            switchView.setVisibility(View.VISIBLE);
            switchView.setImageResource(switchOffRes);
            iconView.setImageResource(iconOffRes);
            if (toggleListener != null) {
                toggleListener.onToggleOff();
            }
        }
    }

    /**
     * Example: with status true, a click sets it to false, shows the off switch and off icon, and
     * calls onToggleOff.
     */
    public void toggle() {
        setStatus(!getStatus());
        updateView();
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Null or empty text is ignored and the current title stays.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public void setTextColorResId(int colorId) {
        titleView.setTextColor(getResources().getColor(colorId));
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * TextView.setTextSize reads this value in scaled pixels.
     */
    public void setTextSize(int textSize) {
        titleView.setTextSize(textSize);
    }

    public interface OnToggleListener {
        void onToggleOn();

        void onToggleOff();
    }

}
