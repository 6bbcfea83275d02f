/*
 * Copies bytes from a source to a destination, either between two files or between any pair of
 * streams. copyFile opens both files, hands them to the stream copy, reports success as a boolean
 * and closes both streams itself. The copy overloads leave both streams open for their caller.
 */
package com.evvalor.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

	public static boolean copyFile(File source, File destination) {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	    	// Directories are rejected with IllegalArgumentException, which the catch below does
	    	// not handle, so it reaches the caller instead of becoming a false return.
	    	if (source.isDirectory() || destination.isDirectory()) {
	    		throw new IllegalArgumentException("Cannot copy directories");
	    	}

			in = new BufferedInputStream(new FileInputStream(source.getPath()));
			out = new FileOutputStream(destination);

			copy(in, out);
			out.flush();
			
			return true;
	    } catch(IOException e) {
	    	DebugLogger.logErrorWithThrowable(FileCopier.class, e, "Failed copying %s into %s", source.getPath(), destination.getPath());
	    } finally {
	    	Checks.closeQuietly(in);
	    	Checks.closeQuietly(out);
	    }
	    return false;
	}

	public static void copy(final InputStream in, final OutputStream out) throws IOException {
		copy(in, out, 1024);
	}
	
	public static void copy(final InputStream in, final OutputStream out, final int bufferSize) throws IOException {
		copy(in, out, new byte[bufferSize]);
	}

	public static void copy(final InputStream in, final OutputStream out, final byte[] buffer) throws IOException {
		int len;
		// read returns -1 only at the end of the stream. Writing exactly len bytes keeps a short
		// final read from copying stale buffer contents.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
