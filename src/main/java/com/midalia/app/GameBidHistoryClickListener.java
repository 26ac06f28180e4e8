/*
 * Forwards each click to one of two static GameBidHistoryActivity handlers, using the action code
 * fixed at construction. Because it holds the activity reference, one listener class serves both
 * the back button and the date row, and the activity keeps the handling logic.
 */
package com.midalia.app;

import android.view.View;

/**
 * Dispatches clicks by action: 0 closes the screen, any other value goes to the date picker.
 */
public final class GameBidHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final GameBidHistoryActivity activity;

    public GameBidHistoryClickListener(GameBidHistoryActivity gameBidHistoryActivity, int action) {
        this.action = action;
        this.activity = gameBidHistoryActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                GameBidHistoryActivity.onBackClick(this.activity, view);
                return;
            default:
                GameBidHistoryActivity.onDatePickerClick(this.activity, view);
                return;
        }
    }
}
