/*
 * Stands in for the sign-in SDK (Auth0, com.auth0.android): the tokens a sign-in yields.
 */
package com.auth0.android.result;

public class Credentials {
    private final String idToken;
    private final String accessToken;
    private final String type;

    /**
     * @param idToken a JWT whose payload names the user: "sub" (id), "nickname" (sign-in name),
     *                "email"
     */
    public Credentials(String idToken, String accessToken, String type) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.type = type;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The kind of access token, "Bearer".
     */
    public String getType() {
        return type;
    }
}
