/*
 * One object acts as both success and error listener for a Volley bid-history request and passes
 * each result to the activity's static handlers. The response is cast to JSONObject, so the
 * request must deliver one or the cast throws.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class StarlineBidHistoryListener implements Response.Listener, Response.ErrorListener {
    public final StarlineBidHistoryActivity activity;

    public StarlineBidHistoryListener(StarlineBidHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StarlineBidHistoryActivity.onBidHistoryError(activity, error);
    }

    @Override
    public void onResponse(Object response) {
        StarlineBidHistoryActivity.onBidHistoryLoaded(activity, (JSONObject) response);
    }
}
