/*
 * Routes Volley results for StarlineActivity. The constructor's responseType chooses which loaded
 * handler receives the JSONArray.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;

/** Response listeners for StarlineActivity. */
public final class StarlineResponseListener
        implements Response.Listener, Response.ErrorListener {

    @Override public void onResponse(Object response) {
        // Type 0 delivers rates. Every other value, not just 1, goes to the games handler.
        switch (responseType) {
            case 0:
                StarlineActivity.onRatesLoaded(activity, (JSONArray) response); break;
            default:
                StarlineActivity.onStarlineGamesLoaded(activity, (JSONArray) response); break;
        }
    }

    @Override public void onErrorResponse(VolleyError error) {
        // Errors go to the games error handler whatever the responseType, including rate requests.
        StarlineActivity.onStarlineGamesError(activity, error);
    }

    public final int responseType;
    public final StarlineActivity activity;

    public StarlineResponseListener(StarlineActivity activity, int responseType) {
        this.responseType = responseType;
        this.activity = activity;
    }
}
