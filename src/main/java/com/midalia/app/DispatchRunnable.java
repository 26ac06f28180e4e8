package com.midalia.app;

/**
 * Runnable that forwards to one of several static callbacks, chosen by kind.
 */
public final class DispatchRunnable implements Runnable {
    // 0 = (com.midalia.app.Home$1) target -> com.midalia.app.Home$1.runDeferred(Home$1)
    // 1 = (android.widget.TextView) target -> com.midalia.app.AutoPaymentActivity.fadeOutView(TextView)
    // 2 = (com.midalia.app.MainActivity) target -> com.midalia.app.MainActivity.checkForUpdates(MainActivity)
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
                com.midalia.app.Home$1.runDeferred((com.midalia.app.Home$1) target);
                return;
            case 1:
                com.midalia.app.AutoPaymentActivity.fadeOutView((android.widget.TextView) target);
                return;
            // Every kind other than 0 or 1, not only 2, runs the update check.
            default:
                com.midalia.app.MainActivity.checkForUpdates((com.midalia.app.MainActivity) target);
                return;
        }
    }
}
