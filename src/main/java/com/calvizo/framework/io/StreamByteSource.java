/*
 * Reads an input stream to its end into one byte array and then closes it. A null stream gives
 * null rather than an empty array.
 */
package com.calvizo.framework.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamByteSource implements ByteSource {

    private final InputStream stream;

    public StreamByteSource(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public byte[] read() throws IOException {
        byte[] array = null;
        if (this.stream != null) {
            BufferedInputStream buffer = new BufferedInputStream(this.stream);
            try {
                // Read to the end: available() and a single read() may both stop short of it.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(buffer.available(), 32));
                // Reads in 8 KB chunks and copies only count bytes from each, since the last read
                // may fill part of the chunk.
                byte[] chunk = new byte[8192];
                int count;
                while ((count = buffer.read(chunk)) != -1) {
                    out.write(chunk, 0, count);
                }
                array = out.toByteArray();
            } finally {
                // Closing the buffered wrapper also closes the wrapped stream, so a second call to
                // read works on a closed stream.
                buffer.close();
            }
        }
        return array;
    }
}
