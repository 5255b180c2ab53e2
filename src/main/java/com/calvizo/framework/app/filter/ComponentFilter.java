package com.calvizo.framework.app.filter;

import android.content.ComponentName;

/**
 * ComponentFilter decides whether a component is excluded.
 */
interface ComponentFilter {

    /**
     * Implementers determine whether a component should be excluded.
     *
     * @param cn
     *             component to be filtered
     * @return true if the component should be excluded, false otherwise
     */
    boolean isExcluded(ComponentName cn);

}
