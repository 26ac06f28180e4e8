/*
 * Turns a view click into a call on TriplePannaActivity chosen by the id fixed at construction, so
 * one class serves every button: ids 0 to 5 reach submit, date row, back, bulk mode,
 * next-to-points and add more.
 */
package com.midalia.app;

import android.view.View;

public final class TriplePannaClickListener implements View.OnClickListener {
        public final int clickId;
        public final TriplePannaActivity activity;

        public TriplePannaClickListener(TriplePannaActivity activity, int clickId) {
            this.clickId = clickId;
            this.activity = activity;
        }

    @Override
    public final void onClick(View v) {
        switch (clickId) {
            case 0: TriplePannaActivity.onSubmitClick(activity, v); break;
            case 1: TriplePannaActivity.onDateRowClick(activity, v); break;
            case 2: TriplePannaActivity.onBackClick(activity, v); break;
            case 3: TriplePannaActivity.onBulkModeClick(activity, v); break;
            case 4: TriplePannaActivity.onNextToPointsClick(activity, v); break;
            case 5: TriplePannaActivity.onAddMoreClick(activity, v); break;
            // Every id outside 0 to 5 reaches the add handler instead of being rejected.
            default: TriplePannaActivity.onAddClick(activity, v); break;
        }
    }
}
