/*
 * Runs one of two AutoPaymentActivity steps when posted: variant 0 calls finishAfterDeposit, and
 * any other value calls pollStatusTick. Only the activity is held, so each run acts on the
 * activity's state at that moment.
 */
package com.midalia.app;

public final class AutoPaymentRunnable implements Runnable {
    public final int variant;

    public final AutoPaymentActivity activity;

    public AutoPaymentRunnable(AutoPaymentActivity autoPaymentActivity, int variant) {
        this.variant = variant;
        this.activity = autoPaymentActivity;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                AutoPaymentActivity.finishAfterDeposit(this.activity);
                break;
            default:
                AutoPaymentActivity.pollStatusTick(this.activity);
                break;
        }
    }
}
