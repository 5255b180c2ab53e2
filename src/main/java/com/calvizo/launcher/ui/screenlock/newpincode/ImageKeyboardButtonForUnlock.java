/*
 * Keypad key that shows an icon instead of a digit, sized from its own measure spec. The parent
 * constructor wires the click listener first; this class then fetches the image view and picks the
 * icon from the inherited label: return for "10", delete for "11". On every measure pass it fixes
 * the image to a square at 80% of the smaller side, with a third of that square as padding.
 */
package com.calvizo.launcher.ui.screenlock.newpincode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.ViewUtils;

public class ImageKeyboardButtonForUnlock extends NumberKeyboardSingleButtonForUnlock {
    /**
     * Share of the smaller measured side that the image square takes.
     */
    protected final float scaleFactor = 0.8f;
    protected ImageView imageView;
    protected int padding;

    public ImageKeyboardButtonForUnlock(Context context) {
        this(context, null);
    }

    public ImageKeyboardButtonForUnlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageKeyboardButtonForUnlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the super constructor, so buttonText and buttonLabel are already set.
        setupClickListener();
    }

    private void setupClickListener() {
        imageView = (ImageView) findViewById(R.id.keyboard_button_image);
        ViewUtils.linkTextAndImage(buttonText, imageView);
        // Labels other than "10" and "11" keep their layout image, shown fully opaque.
        if ("10".equals(buttonLabel)) {
            imageView.setImageResource(R.drawable.unlockscreen_icon_return);
        } else if ("11".equals(buttonLabel)) {
            imageView.setImageResource(R.drawable.unlockscreen_icon_delete);
        } else {
            imageView.setImageAlpha(255);
        }
        ViewUtils.applyImageDefaults(imageView);
    }

    /**
     * 图片尺寸修改
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller of the two spec sizes is used, e.g. 200 px gives a 160 px square
        // image with 53 px padding.
        final int width = Math.min(View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.getSize(heightMeasureSpec));
        final int scaledWidth = (int) (width * scaleFactor);
        // Min and max get the same value, so the image is held to the square.
        imageView.setMinimumWidth(scaledWidth);
        imageView.setMinimumHeight(scaledWidth);
        imageView.setMaxWidth(scaledWidth);
        imageView.setMaxHeight(scaledWidth);
        padding = (int) (scaledWidth / 3.0);
        imageView.setPadding(padding, padding, padding, padding);
        // The image limits are set before super.onMeasure so that this pass measures the image
        // with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The parent constructor calls this through virtual dispatch, so clicks are wired to the whole
     * key view rather than only its text.
     */
    @Override
    public View getButtonView() {
        return this;
    }
}
