package com.calvizo.launcher.data;

import android.content.Context;
import android.os.Parcelable;

/**
 * A widget picked from the widget list that is not placed yet.
 */
public class PendingWidgetInfo extends ItemInfo {

    public final WidgetProviderInfo info;
    public final Parcelable configurationData;

    public PendingWidgetInfo(Context launcher, WidgetProviderInfo info, Parcelable configurationData) {
        this.info = info;
        this.configurationData = configurationData;
    }
}
