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
     * gameKey is handed unchanged to both callbacks together with the result or error.
     */
    public final GameRateActivity activity;
    public final String gameKey;

    public GameRateResponseListener2(GameRateActivity activity, String gameKey) {
        this.activity = activity;
        this.gameKey  = gameKey;
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        GameRateActivity.onRatesLoaded(activity, gameKey, jsonArray);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        GameRateActivity.onRatesError(activity, gameKey, error);
    }
}
