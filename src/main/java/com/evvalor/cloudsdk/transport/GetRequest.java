/*
 * Issues a GET with params appended as a query string, sets default headers and timeouts, then
 * checks for a 401.
 */
package com.evvalor.cloudsdk.transport;

import com.evvalor.cloudsdk.Logger;

import java.util.Map;

import lombok.SneakyThrows;

public class GetRequest extends Request {
    String url;
    public GetRequest(String url) {
        this.url = url;
    }

    @Override
    @SneakyThrows
    public void execute() {
        String url = this.url;
        // With no params the URL is used unchanged, so no trailing question mark appears.
        if (!params.isEmpty()) {
            url += "?" + buildQuery();
        }

        this.connection = ConnectionFactory.open(url);
        this.connection.setDoInput(true);
        // Both timeouts are 15000 milliseconds, that is 15 seconds.
        this.connection.setReadTimeout(15000);
        this.connection.setConnectTimeout(15000);
        this.connection.setRequestMethod("GET");

        this.connection.setRequestProperty("Accept-Charset", "UTF-8");
        this.connection.setRequestProperty("User-Agent", "TechSmith Android Cloud SDK v1.0");
        this.connection.setRequestProperty("Content-Type", "text/plain");
        this.connection.setRequestProperty("Accept", "*/*");
        // Caller headers are applied after the defaults, so a caller value replaces the default
        // for the same name.
        for(Map.Entry<String, String> header : headers.entrySet()) {
            this.connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if(debug){
            Logger.log(Request.class,
                    "GET %s",
                    new Object[]{this.connection.getURL()});
        }
        checkAuthorized();
    }
}
