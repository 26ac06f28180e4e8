/*
 * Passes Volley results from a request made by WithdrawFundActivity to one of its static handlers,
 * chosen by the mode fixed at construction. Every error, whatever the mode, goes to the
 * submit-error handler.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class WithdrawResponseListener implements Response.Listener, Response.ErrorListener {

    private final int mode;
    private final WithdrawFundActivity activity;

    public WithdrawResponseListener(WithdrawFundActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WithdrawFundActivity.dispatchSubmitError(activity, error);
    }

    @Override
    public void onResponse(Object response) {
        // Only 0 and 2 have their own cases; 1 or any other mode goes to the time-info handler.
        // Responses are cast to String.
        switch (mode) {
            case 0:
                WithdrawFundActivity.dispatchSubmitResponse(activity, (String) response);
                break;
            case 2:
                WithdrawFundActivity.dispatchLimitsResponse(activity, (String) response);
                break;
            default:
                WithdrawFundActivity.dispatchTimeInfoResponse(activity, (String) response);
                break;
        }
    }
}
