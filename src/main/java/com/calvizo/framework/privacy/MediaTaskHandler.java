package com.calvizo.framework.privacy;

import com.calvizo.framework.lifecycle.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A protection request: the items to protect by kind (1 apps, 48 pictures and videos, -1 the
 * social apps watched through accessibility, which carry no items), and whether its result is
 * still wanted.
 */
public abstract class MediaTaskHandler<T> {

    protected final ServiceManager services;

    public MediaTaskHandler(ServiceManager services) {
        this.services = services;
    }

    protected abstract HashMap<Integer, ArrayList<T>> getHandledItems();

    /**
     * Whether the listener is to be told the result.
     */
    protected abstract boolean isEnabled();
}
