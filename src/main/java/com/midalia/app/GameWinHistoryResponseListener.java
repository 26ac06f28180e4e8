/*
 * Routes the outcome of a JSON object request to GameWinHistoryActivity: a parsed response goes to
 * dispatchHistoryResponse and a Volley failure to dispatchHistoryError. Each call carries the
 * activity kept from construction, so one instance can serve as both listeners of a request.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Hands the win history request's result or error back to {@link GameWinHistoryActivity}.
 */
public final class GameWinHistoryResponseListener implements
        Response.Listener<JSONObject>,
        Response.ErrorListener {

    public final GameWinHistoryActivity activity;

    public GameWinHistoryResponseListener(GameWinHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        GameWinHistoryActivity.dispatchHistoryResponse(activity, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        GameWinHistoryActivity.dispatchHistoryError(activity, error);
    }
}
