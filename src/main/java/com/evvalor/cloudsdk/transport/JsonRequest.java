/*
 * Sends a JSON body with a chosen verb; the body defaults to empty and is written only when the
 * verb allows output.
 */
package com.evvalor.cloudsdk.transport;

import com.google.common.base.Strings;
import com.evvalor.cloudsdk.Logger;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;

import lombok.SneakyThrows;

public class JsonRequest extends Request {

    private String url;
    private HttpMethod method;
    private String body;

    public JsonRequest(String url, HttpMethod method) {
        this.body = "";
        this.url = url;
        this.method = method;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    @SneakyThrows
    public void execute() {
        HttpRequest request = new HttpRequest(url, method);
        // Set even for verbs that write nothing; an empty body gives Content-Length 0.
        addHeader("Content-Length", body.getBytes("UTF-8").length);
        request.prepare("application/json", headers.entrySet());
        // The guard avoids the UnsupportedOperationException that HttpRequest.write throws for
        // DELETE.
        if (method.doOutput) {
            request.write(body);
        }

        connection = request.getConnection();
        if(debug){
            Logger.log(Request.class,
                "%s %s",
                 new Object[]{connection.getRequestMethod(), connection.getURL()});
            if (!Strings.isNullOrEmpty(body)) {
                Logger.log(Request.class,"%s",new Object[]{body});
            }
        }
        // For DELETE, doInput is false, so the authorization check is skipped and no response is
        // read here.
        if (method.doInput) {
            checkAuthorized();
        }
    }
}
