/*
 * A gallery video: it carries album, artist and duration besides MediaBean's fields and answers
 * false to isPhoto. Vault targets and equality by source path come from MediaBean, whose equals
 * also compares classes, so a video never equals a picture.
 */
package com.calvizo.launcher.data;

import java.io.File;

public class VideoBean extends MediaBean {

    private static final long serialVersionUID = 1L;

    private final String album;
    private final String artist;
    // in milliseconds
    private final long duration;

    public VideoBean(int id, String path, String title, String album, String artist,
                     String displayName, String mimeType, long size, long dateModified,
                     long duration, File file, File vaultDir) {
        super(id, path, title, displayName, mimeType, size, dateModified, file, vaultDir);
        this.album = album;
        this.artist = artist;
        this.duration = duration;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPhoto() {
        return false;
    }
}
