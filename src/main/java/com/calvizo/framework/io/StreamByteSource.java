package com.calvizo.framework.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamByteSource implements ByteSource {

    private final InputStream stream;

    public StreamByteSource(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public byte[] read() throws IOException {
        // A null stream yields null rather than an empty array.
        byte[] array = null;
        if (this.stream != null) {
            BufferedInputStream buffer = new BufferedInputStream(this.stream);
            array = new byte[buffer.available()];
            buffer.read(array);
            // Closing the buffer also closes the wrapped stream, so a second read on this source
            // fails.
            buffer.close();
        }
        return array;
    }
}
