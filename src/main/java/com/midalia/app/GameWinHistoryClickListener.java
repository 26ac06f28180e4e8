/*
 * Routes a click on the win-history screen to one of two static handlers on
 * GameWinHistoryActivity, chosen by the index fixed when the listener is built.
 */
package com.midalia.app;

import android.view.View;

public final class GameWinHistoryClickListener implements View.OnClickListener {
    public final int index;
    public final GameWinHistoryActivity history;

    public GameWinHistoryClickListener(GameWinHistoryActivity history, int index) {
        this.index = index;
        this.history = history;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                GameWinHistoryActivity.dispatchBackClick(this.history, view);
                return;
            // Index 0 goes back; every other value, negative ones included, goes to the
            // select-date handler.
            default:
                GameWinHistoryActivity.dispatchSelectDateClick(this.history, view);
                return;
        }
    }
}
