/*
 * Carries one ManualPaymentActivity deposit request's progress dialog to its Volley callbacks.
 * Success passes the String body, and failure passes the error, each with the activity and the
 * same dialog.
 */
package com.midalia.app;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ManualPaymentResponseListener2 implements Response.Listener, Response.ErrorListener {
    public final ManualPaymentActivity activity;

    /**
     * Captured at construction so that both outcomes reach the same dialog.
     */
    public final ProgressDialog dialog;

    public ManualPaymentResponseListener2(ManualPaymentActivity manualPaymentActivity, ProgressDialog progressDialog) {
        this.activity = manualPaymentActivity;
        this.dialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ManualPaymentActivity.handleDepositError(this.activity, this.dialog, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        ManualPaymentActivity.handleDepositResponse(this.activity, this.dialog, (String) obj);
    }
}
