package com.midalia.app;

/**
 * Runs one Home task chosen by action: 0 loadPrimary, 1 loadSecondary, 2 refreshBanner, any other
 * value refreshTimers.
 */
public final class HomeRunnable implements Runnable {
    public final int action;

    public final Home home;

    public HomeRunnable(Home home, int action) {
        this.action = action;
        this.home = home;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                Home.loadPrimary(this.home);
                break;
            case 1:
                Home.loadSecondary(this.home);
                break;
            case 2:
                Home.refreshBanner(this.home);
                break;
            default:
                Home.refreshTimers(this.home);
                break;
        }
    }
}
