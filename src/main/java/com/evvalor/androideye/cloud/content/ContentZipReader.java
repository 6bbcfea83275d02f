package com.evvalor.androideye.cloud.content;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A reader for premium content zip files.
 */
public class ContentZipReader
{
    /**
     * Opens a ZipContent for reading. The archive will remain open for the lifetime of the returned
     * ZipContent object.
     * 
     * @param path the path to the zip file
     * @return a ZipContent object providing read access to the archive
     * @throws IOException if an IOException occurs
     */
    public ZipContent openContent(String path) throws IOException
    {
        // The first entry whose name ends in content.json wins, at any depth. Its folder becomes
        // the root for every relative path in the manifest. An archive with no such entry is
        // rejected.
        ZipFile zipFile = new ZipFile(path);
        try
        {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith("content.json"))
                {
                    return new ZipContent(zipFile, entry);
                }
            }
            throw new IOException("Content file not found");
        }
        catch (IOException | RuntimeException e)
        {
            zipFile.close();
            throw e;
        }
    }
    
    /**
     * Convenience wrapper for the ZIP manifest file and root path provided by a zip file.
     */
    public static class ZipContent extends ZipContentSource
    {
        /**
         * The ZipFile stays open after construction, and the caller releases it through close().
         */
        private ZipContent(ZipFile zipFile, ZipEntry content) throws IOException
        {
            super(zipFile, content);
            manifest = new ObjectMapper().readValue(zipFile.getInputStream(content),
                    ContentManifest.class);
        }
        
        public final ContentManifest manifest;
    }
    
    /**
     * Jackson maps public fields by name, so Videos must keep its capital letter to match the JSON
     * key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContentManifest
    {
        /**
         * The parsed list of video entries in this content.
         */
        public List<VideoEntry> Videos;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VideoEntry
    {
        /**
         * The file name of this Video entry.
         */
        public String filename;
        
        /**
         * The premium ID of this video entry.
         */
        public String premiumID;
        
        /**
         * The list of tags to be assigned to the video.
         */
        public List<String> tags;
        
        /**
         * The entry title to be assigned to the video
         */
        public String title;
        
        /**
         * The image entry name for the thumbnail associated with this video. To open an InputStream
         * to the underlying data with respect to the root path, call zipContent.openStream(name).
         */
        public String thumbnail;
    }
}
