package com.evvalor.androideye.cloud;

import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.MultipartRequest;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads an image file to an image endpoint of the cloud (a profile picture, a locker's logo or
 * banner) as multipart/form-data.
 */
public class ImageUploader {

    /**
     * Sends the file as the part "image" and returns the server's answer, the URLs at which the
     * image is served.
     */
    public UploadResponse upload(Authenticator auth, String url, String imagePath) throws IOException {
        File file = new File(imagePath);
        byte[] bytes = Files.toByteArray(file);

        MultipartRequest request = new MultipartRequest(url);
        auth.authenticate(request);
        request.execute();
        request.addFile("image", file.getName(), bytes, 0, bytes.length);
        request.finish();
        return request.read(UploadResponse.class);
    }

    /**
     * The answer to an upload: {"urls": [...]}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UploadResponse {
        public List<String> urls = new ArrayList<>();

        /**
         * The first URL, or null when the server sent none.
         */
        public String getFirstUrl() {
            return urls == null || urls.isEmpty() ? null : urls.get(0);
        }
    }
}
