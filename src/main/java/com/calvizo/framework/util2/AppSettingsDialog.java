/*
 * Shows a dialog that explains why a permission is needed and offers to open the app's system
 * details screen, where the permission can still be switched on. A Builder gathers the texts, the
 * negative listener and the request code, then build() hands them to show(), which reads them only
 * then. The result comes back through onActivityResult of the fragment the builder was made with,
 * or else of the activity, under that request code.
 */
package com.calvizo.framework.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Explains a permanently denied permission and offers the app's settings screen, where it can
 * still be granted. The settings screen is started for a result with the builder's request code.
 */
public class AppSettingsDialog {
    /**
     * Read only when show() runs, so the builder's values hold as they were when the button is
     * pressed.
     */
    private final Builder builder;

    private AppSettingsDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        final Activity activity = builder.activity;
        final Fragment fragment = builder.fragment;
        new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.rationale)
                .setCancelable(false)
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Names the app by a "package:" URI built from its own package name, so
                        // the details screen opens for this app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // From a fragment the result goes back to the fragment.
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, builder.requestCode);
                        } else {
                            activity.startActivityForResult(intent, builder.requestCode);
                        }
                    }
                })
                .setNegativeButton(builder.negativeText, builder.negativeListener)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final String rationale;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Left at 0 unless setRequestCode is called, and the result then arrives under 0.
         */
        private int requestCode;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.fragment = null;
            this.rationale = rationale;
        }

        public Builder(Fragment fragment, String rationale) {
            // The fragment must already be attached here: its activity is read now, not when the
            // dialog is shown.
            this.activity = fragment.getActivity();
            this.fragment = fragment;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
