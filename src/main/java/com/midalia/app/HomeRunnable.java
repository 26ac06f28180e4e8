/*
 * Lets a Home operation be handed to anything that takes a Runnable. The Home instance and action
 * code are fixed when the object is built, and the switch in run picks the static Home method
 * again each time it runs.
 */
package com.midalia.app;

/**
 * Runs one Home task chosen by action: 0 loadMarkets, 1 loadSecondaryData, 2 showBalance, any
 * other value updateMarketStates.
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
                Home.loadMarkets(this.home);
                break;
            case 1:
                Home.loadSecondaryData(this.home);
                break;
            case 2:
                Home.showBalance(this.home);
                break;
            default:
                Home.updateMarketStates(this.home);
                break;
        }
    }
}
