/*
 * Adapts one Volley request's success and error callbacks to static methods on
 * GaliDisawarBidHistoryActivity, holding the activity that receives them.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GaliDisawarResponseListener2 implements Response.Listener, Response.ErrorListener {
    public final GaliDisawarBidHistoryActivity activity;

    public GaliDisawarResponseListener2(GaliDisawarBidHistoryActivity act) {
        this.activity = act;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        GaliDisawarBidHistoryActivity.historyErrorReceived(activity, error);
    }

    @Override
    public void onResponse(Object response) {
        // The raw Listener type passes an Object, so the request must deliver a JSONObject or this
        // cast fails.
        GaliDisawarBidHistoryActivity.historyResponseReceived(activity, (JSONObject) response);
    }
}
