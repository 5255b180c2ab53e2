/*
 * Stores the host activity and a SelectionProvider handed in at construction.
 */
package com.calvizo.launcher.vault;

import android.app.Activity;

public class VaultController {

    private SelectionProvider provider;
    private Activity activity;

    public VaultController(Activity activity,SelectionProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }
}
