/*
 * Routes clicks from the bid history screen's views to its static handlers using an action code
 * fixed at construction: 0 goes to the back handler, and every other value opens the date picker.
 */
package com.midalia.app;

import android.view.View;

public final class GaliDisawarBidClickListener implements View.OnClickListener {
    public final int action;
    public final GaliDisawarBidHistoryActivity activity;

    public GaliDisawarBidClickListener(GaliDisawarBidHistoryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                GaliDisawarBidHistoryActivity.backClicked(activity, view);
                break;
            default:
                GaliDisawarBidHistoryActivity.datePickerClicked(activity, view);
                break;
        }
    }
}
