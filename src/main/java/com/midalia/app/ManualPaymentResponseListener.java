/*
 * Acts as both callbacks of a Volley request for the manual payment screen, forwarding the String
 * body to handlePaymentInfo and any failure to handlePaymentInfoError, each with the screen it was
 * built with.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ManualPaymentResponseListener implements Response.Listener, Response.ErrorListener {
    public final ManualPaymentActivity activity;

    public ManualPaymentResponseListener(ManualPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ManualPaymentActivity.handlePaymentInfoError(activity, error);
    }

    @Override
    public void onResponse(Object response) {
        ManualPaymentActivity.handlePaymentInfo(activity, (String) response);
    }
}
