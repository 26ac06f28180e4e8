/*
 * Receives Volley results for OTP_Verifay's three requests: save user, resend and verify. Bodies
 * are cast to JSONObject, so these requests must deliver JSON objects. Success and error use
 * separate variant numberings, so one value can reach handlers of different requests.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class OtpVerifyResponseListener implements Response.ErrorListener, Response.Listener {
    public final int variant;

    public final OTP_Verifay activity;

    public OtpVerifyResponseListener(OTP_Verifay otpVerifay, int variant) {
        this.variant = variant;
        this.activity = otpVerifay;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Variant 0 goes to onSaveUserError and 2 to onResendError. Any other value reaches
        // onVerifyError, so a listener built with 1 sends its failures there.
        switch (this.variant) {
            case 0:
                OTP_Verifay.onSaveUserError(this.activity, volleyError);
                break;
            case 2:
                OTP_Verifay.onResendError(this.activity, volleyError);
                break;
            default:
                OTP_Verifay.onVerifyError(this.activity, volleyError);
                break;
        }
    }

    @Override
    public void onResponse(Object obj) {
        // Variant 1 goes to onResendResponse and 3 to onVerifyResponse. Any other value reaches
        // onSaveUserResponse, so a listener built with 2 sends its successes there.
        switch (this.variant) {
            case 1:
                OTP_Verifay.onResendResponse(this.activity, (JSONObject) obj);
                break;
            case 3:
                OTP_Verifay.onVerifyResponse(this.activity, (JSONObject) obj);
                break;
            default:
                OTP_Verifay.onSaveUserResponse(this.activity, (JSONObject) obj);
                break;
        }
    }
}
