package com.midalia.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared HTTP headers for authenticated API calls.
 */
public final class ApiHeaders {

    private ApiHeaders() {
    }

    /** Bearer session token from {@link SessionManager}. */
    public static Map<String, String> auth(Context context) {
        // A null or empty token gives an empty map. The request then goes out with no
        // Authorization header rather than a bare "Bearer ".
        Map<String, String> headers = new HashMap<>();
        SessionManager session = new SessionManager(context);
        String apiToken = session.getApiToken();
        if (apiToken != null && !apiToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + apiToken);
        }
        return headers;
    }
}
