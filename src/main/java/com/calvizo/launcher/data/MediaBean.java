package com.calvizo.launcher.data;

import java.io.File;
import java.io.Serializable;

/**
 * A picture or video of the gallery (its MediaStore row) and where the vault keeps it: the
 * target for items the current user may see, target2 for items hidden from the current user.
 * Two items are equal when they have the same source path.
 */
public abstract class MediaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final String path;
    private final String title;
    private final String displayName;
    private final String mimeType;
    private final long size;
    private final long dateModified;
    private final File source;
    private final File target;
    private final File target2;

    protected MediaBean(int id, String path, String title, String displayName, String mimeType,
                        long size, long dateModified, File file, File vaultDir) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        this.dateModified = dateModified;
        this.source = file;
        this.target = new File(vaultDir, id + "_" + file.getName());
        this.target2 = new File(vaultDir, "." + id + "_" + file.getName());
    }

    public abstract boolean isPhoto();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public File getSource() {
        return source;
    }

    public File getTarget() {
        return target;
    }

    public File getHiddenTarget() {
        return target2;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaBean && getClass() == o.getClass()
                && path.equals(((MediaBean) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
