/*
 * Forwards OTP_Verifay's two button clicks to its static handlers. Variant 0 calls onTimerClick,
 * and any other value calls onVerifyClick, with the activity and view passed explicitly.
 */
package com.midalia.app;

import android.view.View;

public final class OtpVerifyClickListener implements View.OnClickListener {
    public final int variant;

    public final OTP_Verifay activity;

    public OtpVerifyClickListener(OTP_Verifay otpVerifay, int variant) {
        this.variant = variant;
        this.activity = otpVerifay;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                OTP_Verifay.onTimerClick(this.activity, view);
                break;
            default:
                OTP_Verifay.onVerifyClick(this.activity, view);
                break;
        }
    }
}
