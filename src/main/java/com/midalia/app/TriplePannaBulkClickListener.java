/*
 * Turns a view click into a call on TriplePannaBulkActivity chosen by the id fixed at
 * construction: 0 submits, 1 runs the date-row handler, 2 goes back.
 */
package com.midalia.app;

import android.view.View;

public final class TriplePannaBulkClickListener implements View.OnClickListener {
        public final int clickId;
        public final TriplePannaBulkActivity activity;

        public TriplePannaBulkClickListener(TriplePannaBulkActivity activity, int clickId) {
            this.clickId = clickId;
            this.activity = activity;
        }

    @Override
    public final void onClick(View v) {
        switch (clickId) {
            case 0: TriplePannaBulkActivity.onSubmitClick(activity, v); break;
            case 1: TriplePannaBulkActivity.onDateRowClick(activity, v); break;
            case 2: TriplePannaBulkActivity.onBackClick(activity, v); break;
            // Every id outside 0 to 2 lands here and switches to single mode instead of being
            // rejected.
            default: TriplePannaBulkActivity.onSingleModeClick(activity, v); break;
        }
    }
}
