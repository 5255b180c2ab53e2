package com.calvizo.framework.lifecycle;

/**
 * Something that is set up once and released again.
 */
public interface Lifecycle {

    void initialize();

    void dispose();

    boolean isInitialized();
}
