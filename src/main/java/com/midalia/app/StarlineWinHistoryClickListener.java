/*
 * Forwards each click to one of two static StarlineWinHistoryActivity handlers, chosen by the
 * action code fixed at construction. Keeping the activity reference lets one small class serve
 * both the back button and the date selector while the activity holds the actual logic.
 */
package com.midalia.app;

import android.view.View;

/**
 * Dispatches clicks by action: 0 closes the screen, any other value goes to the date picker.
 */
public final class StarlineWinHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final StarlineWinHistoryActivity activity;

    public StarlineWinHistoryClickListener(StarlineWinHistoryActivity starlineWinHistoryActivity, int action) {
        this.action = action;
        this.activity = starlineWinHistoryActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                StarlineWinHistoryActivity.closeActivity(this.activity, view);
                return;
            default:
                StarlineWinHistoryActivity.onDatePickerClick(this.activity, view);
                return;
        }
    }
}
