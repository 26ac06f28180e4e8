/*
 * Receives Volley results for AutoPaymentActivity's requests. On success, variant 0 sends the
 * String body to handleOrderResponse and any other variant sends it to handleStatusResponse. Every
 * error goes to handleOrderError, whatever the variant.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class AutoPaymentResponseListener implements Response.Listener, Response.ErrorListener {
    public final int variant;
    public final AutoPaymentActivity activity;

    public AutoPaymentResponseListener(AutoPaymentActivity autoPaymentActivity, int variant) {
        this.variant = variant;
        this.activity = autoPaymentActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AutoPaymentActivity.handleOrderError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        switch (this.variant) {
            case 0:
                AutoPaymentActivity.handleOrderResponse(this.activity, (String) obj);
                break;
            default:
                AutoPaymentActivity.handleStatusResponse(this.activity, (String) obj);
                break;
        }
    }
}
