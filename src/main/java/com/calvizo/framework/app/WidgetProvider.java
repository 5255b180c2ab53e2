package com.calvizo.framework.app;

import android.content.Intent;

/**
 * Intents of the launcher's own pages that can be placed like apps. Keys 1 to 4.
 */
public interface WidgetProvider {

    /**
     * The intent for the key, or null when the key has none.
     */
    Intent getIntent(int key);
}
