package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The same instance can be passed as both listener and error listener. The success body must be a
 * String.
 */
public final class ManualPaymentResponseListener implements Response.Listener, Response.ErrorListener {
    public final ManualPaymentActivity activity;

    public ManualPaymentResponseListener(ManualPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError p0) {
        ManualPaymentActivity.handlePaymentInfoError(activity, p0);
    }

    @Override
    public void onResponse(Object p0) {
        ManualPaymentActivity.handlePaymentInfo(activity, (String) p0);
    }
}
