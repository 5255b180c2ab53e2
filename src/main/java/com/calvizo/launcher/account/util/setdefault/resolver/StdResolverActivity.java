package com.calvizo.launcher.account.util.setdefault.resolver;

import android.os.Bundle;

import com.android.internal.app.ResolverActivity;
import com.calvizo.launcher.account.util.setdefault.SetDefaultGuide;

/**
 * The home chooser for devices with the resolver com.android.internal.app.ResolverActivity. Once its window is laid out,
 * SetDefaultGuide opens the real chooser for HOME and points at this app's row and the "always"
 * button. It subclasses the system resolver, so SetDefaultGuide watches that component.
 */
public class StdResolverActivity extends ResolverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetDefaultGuide guide = SetDefaultGuide.getInstance(this);
        guide.setActivity(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(guide);
    }
}
