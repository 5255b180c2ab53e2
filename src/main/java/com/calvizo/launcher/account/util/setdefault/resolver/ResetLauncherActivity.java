package com.calvizo.launcher.account.util.setdefault.resolver;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second, normally disabled HOME activity. Enabling it for a moment makes the system forget
 * the preferred home, so the next HOME intent shows the chooser. It closes itself if started.
 */
public class ResetLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
