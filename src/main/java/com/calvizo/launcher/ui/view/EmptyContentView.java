/*
 * Shows a placeholder message with an underlined action link below it, in a vertical layout that
 * fills its parent and does not take clicks itself. Callers set the message from a string
 * resource, and can attach a click listener to the link or show and hide it.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;

public final class EmptyContentView extends LinearLayout {
    private final TextView contentView;
    private final TextView operationView;

    public EmptyContentView(Context context) {
        this(context, null);
    }

    public EmptyContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching to this view puts the layout's children directly under it, so the findViewById
        // calls below must come after this step.
        LayoutInflater.from(context).inflate(R.layout.view_empty_content, this, true);
        
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setClickable(false);
        
        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_xxl);
        setPadding(padding, padding, padding, padding);

        this.contentView = (TextView) findViewById(R.id.content);
        this.operationView = (TextView) findViewById(R.id.operation);

        // setFlags replaces every paint flag with the underline flag alone, which clears
        // anti-aliasing, so the next line turns it back on.
        this.operationView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.operationView.getPaint().setAntiAlias(true);
    }

    public void setContentText(int resId) {
        this.contentView.setText(resId);
    }

    public void setOperationListener(OnClickListener listener) {
        this.operationView.setOnClickListener(listener);
    }

    public void setOperationVisibility(int visibility) {
        this.operationView.setVisibility(visibility);
    }

}
