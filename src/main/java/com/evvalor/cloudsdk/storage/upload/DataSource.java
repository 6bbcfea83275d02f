/*
 * Random-access byte source with a name, path and length, read at absolute positions.
 */
package com.evvalor.cloudsdk.storage.upload;

import java.io.Closeable;
import java.io.IOException;

public interface DataSource extends Closeable {
    int read(long position, byte[] buffer, int bufferOffset, int numBytes) throws IOException;
    String getName();
    String getPath();
    long getLength();
}
