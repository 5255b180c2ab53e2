package com.calvizo.launcher.data;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Parcel;

/**
 * An app widget provider offered in the widget list.
 */
public class WidgetProviderInfo extends AppWidgetProviderInfo {

    public WidgetProviderInfo() {
    }

    private WidgetProviderInfo(Parcel in) {
        super(in);
    }

    /**
     * A copy of the system's provider info.
     */
    public static WidgetProviderInfo from(AppWidgetProviderInfo info) {
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new WidgetProviderInfo(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
