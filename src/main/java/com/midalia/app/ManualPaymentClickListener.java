/*
 * Forwards ManualPaymentActivity's button clicks by variant. 0 goes back, 1 copies the UPI id, and
 * 2 submits. Any other value downloads the QR code, with the activity and view passed to each
 * static handler.
 */
package com.midalia.app;

import android.view.View;

public final class ManualPaymentClickListener implements View.OnClickListener {
    public final int variant;

    public final ManualPaymentActivity activity;

    public ManualPaymentClickListener(ManualPaymentActivity manualPaymentActivity, int variant) {
        this.variant = variant;
        this.activity = manualPaymentActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ManualPaymentActivity.onBackClick(this.activity, view);
                break;
            case 1:
                ManualPaymentActivity.onCopyUpiClick(this.activity, view);
                break;
            case 2:
                ManualPaymentActivity.onSubmitClick(this.activity, view);
                break;
            // Catches 3 and every unlisted value.
            default:
                ManualPaymentActivity.onDownloadQrClick(this.activity, view);
                break;
        }
    }
}
