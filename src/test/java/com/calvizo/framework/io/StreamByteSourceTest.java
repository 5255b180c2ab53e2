/*
 * Checks that StreamByteSource returns every byte of a stream that reports nothing available and
 * hands out at most 100 bytes per read.
 */
package com.calvizo.framework.io;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StreamByteSourceTest {

    @Test
    public void readsTheWholeStreamWhenItComesInPieces() throws IOException {
        // 20000 bytes take 200 reads of 100 each; the cast wraps i, so values repeat every 256
        // bytes.
        final byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // Like a compressed asset: nothing announced as available, at most 100 bytes per read.
        ByteArrayInputStream slow = new ByteArrayInputStream(data) {
            @Override
            public synchronized int available() {
                // With zero reported, the stream's length cannot be learned in advance and must
                // come from reading until the end.
                return 0;
            }

            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Caps each chunk, so a reader that stops after one short read would return only
                // 100 bytes.
                return super.read(b, off, Math.min(len, 100));
            }
        };

        assertArrayEquals(data, new StreamByteSource(slow).read());
    }
}
