package com.evvalor.cloudsdk;

import android.text.TextUtils;

/**
 * The cloud server's address, to which the SDK's requests go.
 */
public class TSCServerInfo {
    private static String baseUrl = "http://127.0.0.1:8080/";

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The base URL with the parts joined by "/", e.g. buildUrl("files", id, "complete").
     */
    public static String buildUrl(String... parts) {
        return baseUrl + TextUtils.join("/", parts);
    }
}
