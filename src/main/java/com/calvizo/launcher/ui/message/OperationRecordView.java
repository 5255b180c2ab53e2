package com.calvizo.launcher.ui.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;

/**
 * One operation record row: the app icon, two lines of text with the time beside them, and the
 * space's relation icon with a status line. A null drawable or text leaves that part empty.
 */
public class OperationRecordView extends LinearLayout {
    private final ImageView appIconView;
    private final TextView topView;
    private final TextView bottomView;
    private final TextView timeView;
    private final ImageView relationIconView;
    private final TextView statusView;

    public OperationRecordView(Context context) {
        super(context);
        // attachToRoot is true, so the row's children become children of this view.
        LayoutInflater.from(context).inflate(R.layout.item_operation_record, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);

        appIconView = (ImageView) findViewById(R.id.record_app_icon);
        topView = (TextView) findViewById(R.id.record_top_text);
        bottomView = (TextView) findViewById(R.id.record_bottom_text);
        timeView = (TextView) findViewById(R.id.record_time);
        relationIconView = (ImageView) findViewById(R.id.record_relation_icon);
        statusView = (TextView) findViewById(R.id.record_status);
    }

    public void bind(Drawable appIcon, String top, String bottom, String time,
            Drawable relationIcon, String status) {
        appIconView.setImageDrawable(appIcon);
        topView.setText(top);
        bottomView.setText(bottom);
        timeView.setText(time);
        relationIconView.setImageDrawable(relationIcon);
        statusView.setText(status);
    }
}
