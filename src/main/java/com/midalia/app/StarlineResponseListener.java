package com.midalia.app;

import org.json.JSONArray;

/** Response listeners for StarlineActivity. */
public final class StarlineResponseListener
        implements com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener {

    @Override public void onResponse(Object response) {
        // Type 0 delivers rates, and any other value delivers games. Both expect a JSONArray, and
        // the cast throws otherwise.
        switch (responseType) {
            case 0:
                StarlineActivity.onRatesLoaded(activity, (JSONArray) response); break;
            default:
                StarlineActivity.onStarlineGamesLoaded(activity, (JSONArray) response); break;
        }
    }

    /**
     * Errors for every response type go to the games error handler.
     */
    @Override public void onErrorResponse(com.android.volley.VolleyError error) {
        StarlineActivity.onStarlineGamesError(activity, error);
    }

    public final int responseType;
    public final com.midalia.app.StarlineActivity activity;

    public StarlineResponseListener(com.midalia.app.StarlineActivity activity, int responseType) {
        this.responseType = responseType;
        this.activity = activity;
    }
}
