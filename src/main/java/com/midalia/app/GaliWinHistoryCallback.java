/*
 * Passes the result of the Gali win history request to the activity: a response goes to
 * handleWinHistoryResponse and an error to handleWinHistoryError.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GaliWinHistoryCallback implements Response.Listener, Response.ErrorListener {
    public final GaliWinHistoryActivity activity;

    public GaliWinHistoryCallback(GaliWinHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object obj) {
        // The response is cast to JSONObject, so this fits only a request that delivers one;
        // anything else throws ClassCastException.
        GaliWinHistoryActivity.handleWinHistoryResponse(this.activity, (JSONObject) obj);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        GaliWinHistoryActivity.handleWinHistoryError(this.activity, volleyError);
    }
}
