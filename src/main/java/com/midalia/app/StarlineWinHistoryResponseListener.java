/*
 * Forwards Volley's success and error callbacks for the starline win history request to static
 * handlers on StarlineWinHistoryActivity. onResponse casts the payload to JSONObject, so the
 * request using this listener must deliver a JSONObject, or a ClassCastException follows.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class StarlineWinHistoryResponseListener implements Response.Listener, Response.ErrorListener {
    public final StarlineWinHistoryActivity activity;

    public StarlineWinHistoryResponseListener(StarlineWinHistoryActivity starlineWinHistoryActivity) {
        this.activity = starlineWinHistoryActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        StarlineWinHistoryActivity.onWinHistoryError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        StarlineWinHistoryActivity.onWinHistoryResponse(this.activity, (JSONObject) obj);
    }
}
