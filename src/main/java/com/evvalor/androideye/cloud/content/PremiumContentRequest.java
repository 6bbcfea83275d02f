/*
 * Fetches, for an authenticated user, the JSON list of download URLs for one purchased item from
 * the server's "premium" content endpoint. HTTP failures map to exceptions: a missing
 * authenticator or a 401 to NotAuthorizedException, a 403 to NotPurchasedException, and any other
 * non-200 code to an IOException carrying the status message and code.
 */
package com.evvalor.androideye.cloud.content;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.GetRequest;

import java.io.IOException;
import java.util.List;

public class PremiumContentRequest
{
    public ContentBundle fetchContentBundle(Authenticator authenticator, String itemId)
            throws IOException
    {
        String requestString = CoachsEyeServerInfo.buildUrl(
                CoachsEyeServerInfo.EndpointType.CONTENT, "premium", itemId);
        GetRequest request = new GetRequest(requestString);
        if (authenticator == null)
        {
            throw new NotAuthorizedException();
        }
        authenticator.authenticate(request);
        request.execute();
        switch (request.getResponseCode())
        {
            case 200:
                // Unknown JSON fields are ignored; a body without "bundle" leaves the list null,
                // which ListingFetchTask treats as missing content.
                return new ObjectMapper().readValue(request.getBody(), ContentBundle.class);
            case 401:
                throw new NotAuthorizedException();
            case 403:
                throw new NotPurchasedException(itemId);
            default:
                throw new IOException(String.format("Content request failed: %s (%d)",
                        request.getResponseMessage(), request.getResponseCode()));
        }
    }
    
    /**
     * Extends IOException, so callers that catch IOException, such as ListingFetchTask, receive it
     * as an ordinary failure.
     */
    public static class NotPurchasedException extends IOException
    {
        public NotPurchasedException(String itemId)
        {
            super(String.format("%s is not purchased. Content cannot be fetched", itemId));
        }
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContentBundle
    {
        public List<BundleEntry> bundle;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BundleEntry
    {
        public String url;
    }
}
