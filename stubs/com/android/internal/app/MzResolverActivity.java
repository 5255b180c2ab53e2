/*
 * Compile-only stand-in for Meizu's home chooser, which exists only on that maker's devices (not
 * served by any registry). The launcher starts its subclass only after the package manager
 * reports the real one present.
 */
package com.android.internal.app;

import android.app.Activity;
import android.os.Bundle;

public class MzResolverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
