/*
 * Destination that takes a whole byte array in one write call, which may throw IOException.
 */
package com.calvizo.framework.io;

import java.io.IOException;

public interface ByteSink {

    void write(byte[] bytes) throws IOException;

}
