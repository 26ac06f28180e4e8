/*
 * One click listener class serves two buttons on the Gali win history screen; the action code
 * passed at construction chooses back or date selection.
 */
package com.midalia.app;

import android.view.View;

public final class GaliWinHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final GaliWinHistoryActivity activity;

    public GaliWinHistoryClickListener(GaliWinHistoryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                GaliWinHistoryActivity.handleBackClick(this.activity, view);
                return;
            // Every code other than 0 goes to date selection, not only 1.
            default:
                GaliWinHistoryActivity.handleSelectDateClick(this.activity, view);
                return;
        }
    }
}
