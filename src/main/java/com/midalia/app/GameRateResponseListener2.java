package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;

/**
 * Hands the game rates request's result or error back to {@link GameRateActivity}.
 */
public final class GameRateResponseListener2 implements
        Response.Listener<JSONArray>,
        Response.ErrorListener {

    /**
     * token is handed unchanged to both callbacks together with the result or error.
     */
    public final GameRateActivity activity;
    public final String token;

    public GameRateResponseListener2(GameRateActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        GameRateActivity.onRatesLoaded(activity, token, jsonArray);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        GameRateActivity.onRatesError(activity, token, error);
    }
}
