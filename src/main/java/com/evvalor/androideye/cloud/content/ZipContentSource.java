/*
 * Resolves archive entries relative to the folder that holds a given entry, usually content.json,
 * so manifest file names work wherever the content sits inside the zip. Owns the ZipFile, and
 * close() releases it.
 */
package com.evvalor.androideye.cloud.content;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads from a content zip file relative to the root of the premium content file. Contains utility
 * methods for obtaining an InputStream for each file.
 */
public class ZipContentSource
{
    /**
     * Either empty or ending in "/", so it can be joined directly with a relative name.
     */
    public final String prefix;
    public final ZipFile zipFile;
    
    public ZipContentSource(ZipFile zipFile, ZipEntry zipEntry)
    {
        this.zipFile = zipFile;
        if (zipEntry.isDirectory())
        {
            this.prefix = zipEntry.getName();
        }
        else
        {
            this.prefix = parentPath(zipEntry.getName());
        }
    }
    
    private String parentPath(String path)
    {
        int last = path.lastIndexOf('/');
        // "pack/videos/content.json" gives "pack/videos/"; "content.json" has no slash (-1) and
        // "/content.json" has it at index 0, and both give "".
        return last > 0 ? path.substring(0, last + 1) : "";
    }
    
    public ZipEntry getEntry(String relPath)
    {
        return zipFile.getEntry(prefix + relPath);
    }
    
    public InputStream openStream(String relPath) throws IOException
    {
        // An absent entry raises FileNotFoundException, which ContentCopyTask tolerates for
        // thumbnails only.
        if (getEntry(relPath) == null)
        {
            throw new FileNotFoundException(String.format("Couldn't find entry for %s%s", prefix,
                    relPath));
        }
        else
        {
            return zipFile.getInputStream(getEntry(relPath));
        }
    }
    
    public void close() throws IOException
    {
        zipFile.close();
    }
}
