package com.midalia.app;

/**
 * Volley callback that passes withdraw-history responses and errors
 * on to WithdrawHistoryActivity.
 */
public final class WithdrawHistoryResponseListener implements com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener {
    public final com.midalia.app.WithdrawHistoryActivity activity;

    /**
     * One instance serves as both success and error listener of the same request.
     */
    public WithdrawHistoryResponseListener(com.midalia.app.WithdrawHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        com.midalia.app.WithdrawHistoryActivity.dispatchHistoryError(activity, error);
    }

    @Override
    public void onResponse(Object response) {
        // The cast expects a String response, as a StringRequest delivers; any other type throws
        // ClassCastException.
        com.midalia.app.WithdrawHistoryActivity.dispatchHistoryResponse(activity, (String) response);
    }
}
