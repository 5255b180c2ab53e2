/*
 * Single-instance enum that checks Google Play services availability in init and, only when they
 * are available, sets up Firebase Remote Config with developer mode off and defaults from an XML
 * resource. getAdsConfig lazily creates one AdsConfigUnit from that class's defaults and returns
 * the same instance on every later call, whether or not init ran.
 */
package com.calvizo.framework.ads.config;

import android.content.Context;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.ConsolePrinter;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * class for remote config
 */

public enum RemoteConfigManager {

    /**
     * The only constant is the shared instance, so the fields below are process-wide state.
     */
    stub;

    private static final String TAG = RemoteConfigManager.class.getSimpleName();

    protected boolean apiUnavailable;
    private long fetchIntervalSeconds;
    /**
     * volatile makes a unit created on one thread visible to other threads once it is written.
     */
    private volatile AdsConfigUnit adsConfig;
    private FirebaseRemoteConfig firebaseConfig;

    public void init(Context context) {
        GoogleApiAvailabilityLight googleApiAvailability = GoogleApiAvailabilityLight.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // non-zero: Google Play services are not available
        if (resultCode != 0) {
            ConsolePrinter.printObjects(TAG, "no available api");
            apiUnavailable = true;
            return;
        }

        // Reached only when services are available; otherwise firebaseConfig stays null and
        // apiUnavailable is left true.
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        firebaseConfig.setConfigSettings(configSettings);
        firebaseConfig.setDefaults(R.xml.remote_config_defaults);

        // The interval is 3600 seconds unless the stored settings report developer mode, which
        // gives 0; with developer mode set false just above, the 3600 case applies.
        fetchIntervalSeconds = 3600;
        if (firebaseConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            fetchIntervalSeconds = 0;
        }
    }

    /**
     * get the ads config
     *
     * @param context : the context
     * @return ads config info
     */
    public AdsConfigUnit getAdsConfig(Context context) {
        if (this.adsConfig == null) {
            this.adsConfig = new AdsConfigUnit();
        }

        return this.adsConfig;
    }

}
