/*
 * One click listener class serves two buttons on the Starline bid history screen; the action code
 * passed at construction chooses back or date selection.
 */
package com.midalia.app;

import android.view.View;

public final class StarlineBidHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final StarlineBidHistoryActivity activity;

    public StarlineBidHistoryClickListener(StarlineBidHistoryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                StarlineBidHistoryActivity.onBackClicked(this.activity, view);
                return;
            // Every code other than 0 goes to onSelectDateClicked, so an unexpected code opens
            // date selection.
            default:
                StarlineBidHistoryActivity.onSelectDateClicked(this.activity, view);
                return;
        }
    }
}
