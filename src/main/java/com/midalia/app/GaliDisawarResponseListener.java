/*
 * Forwards Volley results to GaliDisawarActivity. A success is cast to JSONObject and passed to
 * the games handler, and an error goes to the games error handler.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GaliDisawarResponseListener
        implements Response.Listener, Response.ErrorListener {
    @Override public void onResponse(Object response) {
        // Throws ClassCastException if the request delivers anything other than a JSONObject.
        GaliDisawarActivity.gamesResponseReceived(activity, (JSONObject) response);
    }

    @Override public void onErrorResponse(VolleyError error) {
        GaliDisawarActivity.gamesErrorReceived(activity, error);
    }

    public final GaliDisawarActivity activity;

    public GaliDisawarResponseListener(GaliDisawarActivity activity) {
        this.activity = activity;
    }
}
