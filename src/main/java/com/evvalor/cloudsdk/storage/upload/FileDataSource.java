/*
 * DataSource backed by a local file that is opened read-only at construction. Each read seeks to
 * the requested offset first, so it does not depend on where earlier reads stopped.
 */
package com.evvalor.cloudsdk.storage.upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDataSource implements DataSource {
    private File file;
    private RandomAccessFile randomAccessFile;

    public FileDataSource(File file) throws FileNotFoundException {
        this.file = file;
        this.randomAccessFile = new RandomAccessFile(file, "r");
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public long getLength() {
        // Asks the file on each call instead of caching, so the value tracks the file's current
        // size.
        return file.length();
    }

    @Override
    public int read(long startIndexInBytes, byte[] buffer, int bufferOffset, int numBytesToRead) throws IOException {
        randomAccessFile.seek(startIndexInBytes);
        // RandomAccessFile.read may return fewer bytes than asked, or -1 at end of file.
        return randomAccessFile.read(buffer, bufferOffset, numBytesToRead);
    }

    @Override
    public void close() throws IOException {
       randomAccessFile.close();
    }
}
