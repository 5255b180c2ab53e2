/*
 * Shows a small screen with three choices: open the feedback screen, rate the app in the store, or
 * close. Each choice logs a debug event through CrashReporter and then finishes this activity. The
 * rating choice also stores a global preference flag before it opens the store page. Back presses
 * are logged the same way after the default handling.
 */
package com.calvizo.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.util.GlobalPrefs;

public class FeedBackDialogActivity extends Activity implements View.OnClickListener {

    private TextView feedBackText, evaluationText;
    private ImageView closeView;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_feed_back_dialog);
        feedBackText = (TextView) findViewById(R.id.tv_feed_back);
        evaluationText = (TextView) findViewById(R.id.tv_evaluation);
        closeView = (ImageView) findViewById(R.id.close_evaluation);
        // Runs after the three findViewById calls, because setClickListeners uses the fields they
        // fill.
        setClickListeners();
    }

    private void setClickListeners() {
        feedBackText.setOnClickListener(this);
        evaluationText.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each case logs its own event before acting, and every case ends with finish, so the
        // screen never stays open after a choice.
        switch (v.getId()) {

            case R.id.tv_feed_back:
                CrashReporter.getInstance(this);
                CrashReporter.logDebugInfo("privacy_detection_feedback");
                startActivity(new Intent(FeedBackDialogActivity.this,FeedBackActivity.class));
                finish();
                break;

            case R.id.tv_evaluation:
                CrashReporter.getInstance(this);
                CrashReporter.logDebugInfo("privacy_detection_evaluation");
                // The flag is stored before the store is opened, so it is saved even when no store
                // app can handle the link.
                GlobalPrefs.putGlobalPref(FeedBackDialogActivity.this, "sp_key_feedback_submit", true);
                openMarketPage();
                finish();
                break;

            case R.id.close_evaluation:
                CrashReporter.getInstance(this);
                CrashReporter.logDebugInfo("privacy_detection_close");
                finish();
                break;


        }

    }

    private void openMarketPage() {
        // Any exception from building or starting the intent, such as ActivityNotFoundException
        // when nothing handles market links, is caught and ignored, so the caller still goes on to
        // finish.
        try {
            // Points at this app's own listing: the text details?id= followed by the value of
            // getPackageName().
            Uri mMarketUri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, mMarketUri);
            // FLAG_ACTIVITY_NEW_TASK starts the store in its own task rather than on top of this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the return event is logged
        // afterwards.
        super.onBackPressed();
        CrashReporter.getInstance(this);
        CrashReporter.logDebugInfo("privacy_detection_retun");
    }
}
