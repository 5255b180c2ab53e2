/*
 * Supplies a media manager and the container view id for fragments.
 */
package com.calvizo.launcher.activity.media;

import com.calvizo.framework.media.MediaManager;

public interface MediaContainer {

    MediaManager getDataManager();

    int getContainerId();
}
