/*
 * Asks the v6 service to start processing an uploaded file by POSTing an encode job to the file's
 * "process" path. A 202 reply is accepted, any other status throws, and the connection is released
 * either way.
 */
package com.evvalor.cloudsdk.storage.v6;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.JsonRequest;

import lombok.SneakyThrows;

public class StartEncodingRequest
{
    @SneakyThrows
    public void startEncoding(Authenticator auth, String fileId)
            throws AccountResolutionException, NotAuthorizedException, UnexpectedStatusException
    {
        if (auth == null)
        {
            throw new NotAuthorizedException();
        }

        // With file id "abc", the URL is built from the parts "files", "abc" and "process".
        String url = TSCServerInfo.buildUrl("files", fileId, "process");
        JsonRequest request = new JsonRequest(url, HttpMethod.POST);
        auth.authenticate(request);

        // The serialized body is {"type":"encode","values":{"outputType":"video/mp4"}}, and the
        // output type is fixed here.
        EncodeOptions options = new EncodeOptions("video/mp4");
        EncodeJob job = new EncodeJob("encode", options);
        String body = new ObjectMapper().writeValueAsString(job);
        request.setBody(body);

        request.execute();

        try
        {
            switch (request.getResponseCode())
            {
                // Only 202 is accepted; the body of the reply is never read.
                case 202:
                    break;
                default:
                    throw new UnexpectedStatusException(request);
            }
        }
        finally
        {
            request.disconnect();
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public static class EncodeJob
    {
        public String type;
        public EncodeOptions values;

        /**
         * The constructor is package-private, so jobs are built only within this package.
         */
        EncodeJob(String t, EncodeOptions v)
        {
            type = t;
            values = v;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public static class EncodeOptions
    {
        public String outputType;

        EncodeOptions(String t)
        {
            outputType = t;
        }
    }

}
