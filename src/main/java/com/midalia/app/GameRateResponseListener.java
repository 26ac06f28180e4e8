/*
 * Forwards Volley's callbacks for the starline rate request to static handlers on
 * GameRateActivity. The success path casts the payload to JSONArray, so the listener must be
 * attached to a request that delivers an array, not an object.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;

public final class GameRateResponseListener implements Response.Listener, Response.ErrorListener {
    public final GameRateActivity activity;

    public GameRateResponseListener(GameRateActivity gameRateActivity) {
        this.activity = gameRateActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        GameRateActivity.onStarlineError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        GameRateActivity.onStarlineLoaded(this.activity, (JSONArray) obj);
    }
}
