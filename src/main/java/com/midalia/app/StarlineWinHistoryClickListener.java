package com.midalia.app;

import android.view.View;

/**
 * Dispatches clicks by action: 0 goes to init-views handling, any other value to the date picker.
 */
public final class StarlineWinHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final StarlineWinHistoryActivity activity;

    public StarlineWinHistoryClickListener(StarlineWinHistoryActivity starlineWinHistoryActivity, int i) {
        this.action = i;
        this.activity = starlineWinHistoryActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Only action 0 reaches this path.
                StarlineWinHistoryActivity.onInitViewsClick(this.activity, view);
                return;
            default:
                StarlineWinHistoryActivity.onDatePickerClick(this.activity, view);
                return;
        }
    }
}
