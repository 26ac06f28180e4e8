/*
 * Forwards Volley's success and failure callbacks for the bid history request to static handlers
 * on GameBidHistoryActivity. onResponse casts the payload to JSONObject, so this listener only
 * fits a request whose result is a JSONObject; any other type throws ClassCastException.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GameBidHistoryResponseListener implements Response.Listener, Response.ErrorListener {
    public final GameBidHistoryActivity activity;

    public GameBidHistoryResponseListener(GameBidHistoryActivity gameBidHistoryActivity) {
        this.activity = gameBidHistoryActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        GameBidHistoryActivity.onHistoryError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        GameBidHistoryActivity.onHistoryResponse(this.activity, (JSONObject) obj);
    }
}
