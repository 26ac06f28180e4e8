/*
 * Connects one Volley request to WithdrawHistoryActivity, handing both errors and responses,
 * together with the stored activity, to its static dispatch methods.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley callback that passes withdraw-history responses and errors
 * on to WithdrawHistoryActivity.
 */
public final class WithdrawHistoryResponseListener implements Response.Listener, Response.ErrorListener {
    public final WithdrawHistoryActivity activity;

    public WithdrawHistoryResponseListener(WithdrawHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WithdrawHistoryActivity.dispatchHistoryError(activity, error);
    }

    @Override
    public void onResponse(Object response) {
        // The raw Listener type delivers the response as Object, so it is cast to String here, and
        // a response of any other type throws ClassCastException.
        WithdrawHistoryActivity.dispatchHistoryResponse(activity, (String) response);
    }
}
