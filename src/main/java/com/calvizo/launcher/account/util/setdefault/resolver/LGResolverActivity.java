package com.calvizo.launcher.account.util.setdefault.resolver;

import android.os.Bundle;

import com.android.internal.app.ResolverActivity;
import com.calvizo.launcher.account.util.setdefault.SetDefaultGuide;

/**
 * The home chooser for devices with the resolver com.android.internal.app.ResolverActivityEx (LG). Once its window is laid out,
 * SetDefaultGuide opens the real chooser for HOME and points at this app's row and the "always"
 * button. The vendor resolver (com.android.internal.app.ResolverActivityEx (LG)) is not in android-all, so it subclasses the stock resolver; DefaultLauncherResolver starts it only when the vendor one is installed.
 */
public class LGResolverActivity extends ResolverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetDefaultGuide guide = SetDefaultGuide.getInstance(this);
        guide.setActivity(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(guide);
    }
}
