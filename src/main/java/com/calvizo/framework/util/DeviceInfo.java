package com.calvizo.framework.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Facts about the device's network, read from the telephony service.
 */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The ISO country code of the mobile network the device is on ("us", "de", ...), or null
     * without telephony.
     */
    public String getNetworkCountryIso() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getNetworkCountryIso();
    }
}
