/*
 * Sends the request's params as a URL-encoded form body in a POST, then checks for a 401.
 */
package com.evvalor.cloudsdk.transport;

import com.google.common.base.Strings;
import com.evvalor.cloudsdk.Logger;

import lombok.SneakyThrows;

public class FormRequest extends Request {

    private String url;

    public FormRequest(String url) {
        this.url = url;
    }

    @Override
    @SneakyThrows
    public void execute() {
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.POST);
        String content = buildQuery();
        // Content-Length counts UTF-8 bytes, not characters, and must be added before prepare
        // copies the headers onto the connection.
        addHeader("Content-Length", content.getBytes("UTF-8").length);
        request.prepare("application/x-www-form-urlencoded;charset=UTF-8", headers.entrySet());
        request.write(content);

        connection = request.getConnection();
        if(debug){
            Logger.log(Request.class,
                    "%s %s",
                    new Object[]{connection.getRequestMethod(), connection.getURL()});
            if (!Strings.isNullOrEmpty(content)) {
                Logger.log(Request.class,"%s",new Object[]{content});
            }
        }

        // Reading the response code here completes the exchange, so an unauthorized reply surfaces
        // from execute.
        checkAuthorized();
    }
}
