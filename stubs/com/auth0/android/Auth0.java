/*
 * Stands in for the sign-in SDK (Auth0, com.auth0.android): the account of a sign-in service.
 * Here the service is the app's own cloud server, whose base URL is the "domain".
 */
package com.auth0.android;

public class Auth0 {
    private final String clientId;
    private final String domainUrl;

    /**
     * @param domain the base URL of the server that signs users in, e.g. http://127.0.0.1:8080/
     */
    public Auth0(String clientId, String domain) {
        this.clientId = clientId;
        this.domainUrl = domain.endsWith("/") ? domain : domain + "/";
    }

    public String getClientId() {
        return clientId;
    }

    public String getDomainUrl() {
        return domainUrl;
    }
}
