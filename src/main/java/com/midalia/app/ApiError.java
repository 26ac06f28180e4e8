/*
 * Turns a failed Volley request into a message for display: it decodes the error body as UTF-8
 * JSON and returns its "message" field, or else the caller's fallback.
 */
package com.midalia.app;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Extracts a user-facing message from a Volley error body.
 */
public final class ApiError {

    private ApiError() {
    }

    public static String message(VolleyError error, String fallback) {
        if (error != null && error.networkResponse != null
                && error.networkResponse.data != null) {
            // A body that is not JSON, has no message, or has an empty one yields the fallback;
            // {"message":"Low balance"} yields "Low balance".
            try {
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                JSONObject json = new JSONObject(body);
                String message = json.optString("message", "");
                if (!message.isEmpty()) {
                    return message;
                }
            } catch (Exception ignored) {
                // fall through
            }
        }
        return fallback;
    }
}
