package com.calvizo.launcher.service.recents;

import android.content.Context;

/**
 * Base of the overlays the OverlayHost shows. The context and the host are set in the
 * constructor, before the subclass's field initializers read them.
 */
public abstract class BaseOverlayController implements OverlayContract {

    protected final Context context;
    protected final OverlayHost services;

    public BaseOverlayController(OverlayHost host) {
        this.services = host;
        this.context = host;
    }
}
