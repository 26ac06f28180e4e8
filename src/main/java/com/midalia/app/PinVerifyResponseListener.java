/*
 * Forwards the Volley result of PIN_Verify's verify request. A String body goes to
 * forwardVerifyResponse and any failure goes to forwardVerifyError.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PinVerifyResponseListener implements Response.Listener, Response.ErrorListener {
    public final PIN_Verify activity;

    public PinVerifyResponseListener(PIN_Verify pinVerify) {
        this.activity = pinVerify;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        PIN_Verify.forwardVerifyError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        PIN_Verify.forwardVerifyResponse(this.activity, (String) obj);
    }
}
