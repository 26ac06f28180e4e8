/*
 * Defers one of two activity callbacks as a Runnable. Variant 0 casts target to Runnable and
 * passes it to AutoPaymentActivity.hideCelebration. Every other variant casts target to String and
 * passes it to GuessNumberActivity.showGuess, so target's type must match the chosen branch.
 */
package com.midalia.app;

public final class ActivityRunnable implements Runnable {
    public final int variant;
    public final BaseActivity activity;

    public final Object target;

    public ActivityRunnable(BaseActivity baseActivity, Object target, int variant) {
        this.variant = variant;
        this.activity = baseActivity;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                AutoPaymentActivity.hideCelebration((AutoPaymentActivity) this.activity, (Runnable) this.target);
                break;
            default:
                GuessNumberActivity.showGuess((GuessNumberActivity) this.activity, (String) this.target);
                break;
        }
    }
}
