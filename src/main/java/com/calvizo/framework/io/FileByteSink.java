/*
 * Writes a complete byte array to one file, replacing whatever the file held before.
 */
package com.calvizo.framework.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileByteSink implements ByteSink {

    private final File file;

    public FileByteSink(File file) {
        this.file = file;
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        // Each call opens a new stream, which truncates the file, and close runs in finally even
        // when write or flush throws.
        FileOutputStream fos = new FileOutputStream(this.file);
        try {
            fos.write(bytes);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
