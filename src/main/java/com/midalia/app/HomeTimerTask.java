package com.midalia.app;

import java.util.TimerTask;

/**
 * Home's repeating timer task. It runs on the Timer's own thread, so each tick is handed to the
 * UI thread as DispatchRunnable kind 0, which calls runDeferred there to refresh which markets
 * are open.
 */
final class HomeTimerTask extends TimerTask {
    private final Home home;

    HomeTimerTask(Home home) {
        this.home = home;
    }

    @Override
    public void run() {
        home.runOnUiThread(new DispatchRunnable(0, this));
    }

    static void runDeferred(HomeTimerTask task) {
        Home.updateMarketStates(task.home);
    }
}
