/*
 * Sends clicks on SpDpTpActivity views to one of the activity's static handlers, chosen by the id
 * given at construction.
 */
package com.midalia.app;

import android.view.View;

/**
 * Click listener for {@link SpDpTpActivity}; the id selects which handler runs.
 */
public final class SpDpTpClickListener implements View.OnClickListener {

    public final int listenerId;
    public final SpDpTpActivity activity;

    public SpDpTpClickListener(SpDpTpActivity spDpTpActivity, int listenerId) {
        this.listenerId = listenerId;
        this.activity = spDpTpActivity;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0, 1 and 2 select the back, add-more and submit handlers. Any other id, negatives
        // included, runs the date-row handler, so an unexpected id acts as a date-row click rather
        // than failing.
        switch (this.listenerId) {
            case 0:
                SpDpTpActivity.onBackClick(this.activity, view);
                return;
            case 1:
                SpDpTpActivity.onAddMoreClick(this.activity, view);
                return;
            case 2:
                SpDpTpActivity.onSubmitClick(this.activity, view);
                return;
            default:
                SpDpTpActivity.onDateRowClick(this.activity, view);
                return;
        }
    }
}
