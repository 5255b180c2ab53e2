/*
 * Hands out the application's SharedPreferences file, global_prefs, holding it only through a weak
 * reference and loading it again on demand. initialize stores the reference before the base class
 * initializes, and dispose clears it, after which getPreferences still works by reloading.
 */
package com.calvizo.framework.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvizo.framework.lifecycle.BaseService;

import java.lang.ref.WeakReference;

public final class PrefsStore extends BaseService {

    /**
     * The file of the application's preferences, the one GlobalPrefs uses too.
     */
    public static final String PREFS_NAME = "global_prefs";

    /**
     * May be cleared at any time; it is null before initialize and after dispose.
     */
    private WeakReference<SharedPreferences> prefs;

    public PrefsStore(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        // Uses the application context, so the store does not depend on a shorter-lived context.
        Context appContext = this.context.getApplicationContext();
        this.prefs = new WeakReference<>(
                appContext.getSharedPreferences("global_prefs", Context.MODE_PRIVATE)
        );
        super.initialize();
    }

    @Override
    public void dispose() {
        this.prefs = null;
        super.dispose();
    }

    /**
     * The store; read again from the application context when the reference is gone.
     */
    public SharedPreferences getPreferences() {
        SharedPreferences sp = this.prefs != null ? this.prefs.get() : null;
        if (sp == null) {
            sp = this.context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            this.prefs = new WeakReference<>(sp);
        }
        return sp;
    }
}
