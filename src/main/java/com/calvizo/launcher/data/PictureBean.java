/*
 * A gallery picture: it adds nothing to MediaBean except answering true to isPhoto, which is how
 * callers tell it from a VideoBean.
 */
package com.calvizo.launcher.data;

import java.io.File;

public class PictureBean extends MediaBean {

    private static final long serialVersionUID = 1L;

    public PictureBean(int id, String path, String title, String displayName, String mimeType,
                       long size, long dateModified, File file, File vaultDir) {
        super(id, path, title, displayName, mimeType, size, dateModified, file, vaultDir);
    }

    @Override
    public boolean isPhoto() {
        return true;
    }
}
