package com.midalia.app;

import org.json.JSONObject;

/**
 * A single listener handles both outcomes. A successful response must be a JSONObject.
 */
public final class GaliDisawarResponseListener
        implements com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener {
    @Override public void onResponse(Object response) {
        GaliDisawarActivity.gamesResponseReceived(activity, (JSONObject) response);
    }

    @Override public void onErrorResponse(com.android.volley.VolleyError error) {
        GaliDisawarActivity.gamesErrorReceived(activity, error);
    }

    public final com.midalia.app.GaliDisawarActivity activity;

    public GaliDisawarResponseListener(com.midalia.app.GaliDisawarActivity activity) {
        this.activity = activity;
    }
}
