/*
 * Holds the shared token and the two endpoint URLs for API requests; the helper methods build URLs
 * that carry the token, and for user data the user token, as query parameters.
 */
package com.midalia.app;

/**
 * Shared API endpoints and token.
 */
public final class ApiConfig {

    private ApiConfig() {
    }

    public static final String SHARED_TK =
            "YOUR_SHARED_TOKEN";

    public static final String USERDATA_URL =
            "https://api.example/api/userdataa.php";

    public static final String LOGIN_URL =
            "https://api.example/api/login_reg.php";

    public static String loginUrl() {
        return LOGIN_URL + "?tk=" + SHARED_TK;
    }

    public static String userDataUrl(String userToken) {
        return USERDATA_URL + "?tk=" + SHARED_TK + "&user_token=" + userToken;
    }
}
