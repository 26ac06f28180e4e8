package com.midalia.app;

import android.widget.TextView;

/**
 * Runnable that forwards to one of several static callbacks, chosen by kind.
 */
public final class DispatchRunnable implements Runnable {
    // 0 = (HomeTimerTask) target -> HomeTimerTask.runDeferred(HomeTimerTask)
    // 1 = (TextView) target -> AutoPaymentActivity.fadeOutView(TextView)
    // 2 = (MainActivity) target -> MainActivity.checkForUpdates(MainActivity)
    public final int kind;
    public final Object target;

    /**
     * Target must have the type listed above for its kind, or run throws ClassCastException.
     */
    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                HomeTimerTask.runDeferred((HomeTimerTask) target);
                return;
            case 1:
                AutoPaymentActivity.fadeOutView((TextView) target);
                return;
            // Every kind other than 0 or 1, not only 2, runs the update check.
            default:
                MainActivity.checkForUpdates((MainActivity) target);
                return;
        }
    }
}
