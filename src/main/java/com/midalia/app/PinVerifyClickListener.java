/*
 * Forwards PIN_Verify's button clicks to its static handlers, with the activity and view. Variant
 * 0 toggles visibility and 1 verifies. Any other value starts the fingerprint flow.
 */
package com.midalia.app;

import android.view.View;

public final class PinVerifyClickListener implements View.OnClickListener {
    public final int variant;

    public final PIN_Verify activity;

    public PinVerifyClickListener(PIN_Verify pinVerify, int variant) {
        this.variant = variant;
        this.activity = pinVerify;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PIN_Verify.forwardToggleVisibilityClick(this.activity, view);
                break;
            case 1:
                PIN_Verify.forwardVerifyClick(this.activity, view);
                break;
            default:
                PIN_Verify.forwardFingerprintClick(this.activity, view);
                break;
        }
    }
}
