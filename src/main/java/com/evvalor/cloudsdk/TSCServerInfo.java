package com.evvalor.cloudsdk;

import android.text.TextUtils;

/**
 * The cloud server's address, to which the SDK's requests go.
 */
public class TSCServerInfo {
    /**
     * The kinds of server an app can talk to; the app maps each one to its address.
     */
    public enum ServerType {
        LOCAL,
        STAGE,
        LIVE,
        DEVELOPMENT
    }

    private static String baseUrl = "http://127.0.0.1:8080/";
    private static Runnable loader;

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

    /**
     * Sets what ensureLoaded runs to bring the base URL up to date with the app's server setting.
     */
    public static void setLoader(Runnable serverLoader) {
        loader = serverLoader;
    }

    /**
     * Brings the base URL up to date with the app's server setting before requests are built; the
     * URL stays as it is when the app has set no loader.
     */
    public static void ensureLoaded() {
        Runnable current = loader;
        if (current != null) {
            current.run();
        }
    }
}
