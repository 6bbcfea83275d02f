package com.evvalor.androideye.cloud;

import android.net.Uri;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.TSCServerInfo;

/**
 * The addresses of the app's cloud server, taken from the server-type setting
 * (PreferenceKeys.ServerKeys.CLOUD_SERVER). The "Local" type is the server on this machine, at
 * http://127.0.0.1:{port}/, where the port is the system property "cloud.local.port" (8080 when it
 * is not set). Every endpoint lies under the server's base URL, at the endpoint type's name in
 * lower case: e.g. USER, "jo", "devices" gives {base}user/jo/devices. The web pages lie under
 * {base}web/.
 */
public class CoachsEyeServerInfo {
    /**
     * The server types offered by the setting, as it stores them.
     */
    public static final String[] SERVER_TYPES = {"Local", "Stage", "Live", "VDev1"};

    /**
     * The system property that holds the local server's port.
     */
    public static final String LOCAL_PORT_PROPERTY = "cloud.local.port";

    public enum EndpointType {
        USER,
        TEAMS,
        ORGANIZATION,
        CONTENT,
        LISTS;

        /**
         * The first path segment of the type's endpoints.
         */
        public String getPath() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    /**
     * Points the cloud SDK at the server that the setting names. The application sets this as
     * TSCServerInfo's loader, so each URL built follows the setting.
     */
    public static void load() {
        String serverType = PreferenceKeys.ServerKeys.CLOUD_SERVER.loadValue();
        TSCServerInfo.setBaseUrl(getServerUrl(
                PreferenceKeys.ServerKeys.getServerType(AndroidEyeApplication.getInstance(), serverType)));
    }

    /**
     * The base URL of a server type, ending in "/".
     */
    public static String getServerUrl(TSCServerInfo.ServerType type) {
        switch (type) {
            case LOCAL:
                return "http://127.0.0.1:" + System.getProperty(LOCAL_PORT_PROPERTY, "8080") + "/";
            case STAGE:
                return AndroidEyeApplication.getInstance().getString(R.string.cloud_server_url_stage);
            case DEVELOPMENT:
                return AndroidEyeApplication.getInstance().getString(R.string.cloud_server_url_development);
            case LIVE:
            default:
                return AndroidEyeApplication.getInstance().getString(R.string.cloud_server_url_live);
        }
    }

    /**
     * The URL of an endpoint: the base URL, the type's path, then each part, encoded, e.g.
     * buildUrl(USER, "jo", "devices").
     */
    public static String buildUrl(EndpointType type, String... parts) {
        TSCServerInfo.ensureLoaded();
        Uri.Builder builder = Uri.parse(TSCServerInfo.getBaseUrl()).buildUpon().appendPath(type.getPath());
        for (String part : parts) {
            builder.appendPath(part);
        }
        return builder.build().toString();
    }

    /**
     * A builder at the root of the server's web pages ({base}web).
     */
    public static Uri.Builder getBaseUriBuilder() {
        TSCServerInfo.ensureLoaded();
        return Uri.parse(TSCServerInfo.getBaseUrl()).buildUpon().appendPath("web");
    }

    /**
     * A web page of the server: the web root followed by the parts, e.g. getWebUri("t", id).
     */
    public static Uri getWebUri(String... parts) {
        Uri.Builder builder = getBaseUriBuilder();
        for (String part : parts) {
            builder.appendPath(part);
        }
        return builder.build();
    }

    /**
     * A named page of help and information ({base}links/{name}), e.g. getLinkUri("usatf").
     */
    public static Uri getLinkUri(String name) {
        TSCServerInfo.ensureLoaded();
        return Uri.parse(TSCServerInfo.getBaseUrl()).buildUpon().appendPath("links").appendPath(name).build();
    }
}
