/*
 * Supplier that returns a whole byte array from one read call, which may throw IOException.
 */
package com.calvizo.framework.io;

import java.io.IOException;

public interface ByteSource {

    byte[] read() throws IOException;

}
