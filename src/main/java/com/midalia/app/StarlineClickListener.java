/*
 * Routes taps on StarlineActivity views to its static handlers, using an action code fixed at
 * construction.
 */
package com.midalia.app;

import android.view.View;

public final class StarlineClickListener implements View.OnClickListener {
    public final int action;
    public final StarlineActivity activity;

    public StarlineClickListener(StarlineActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Code 0 goes back; any other code, not only 1, opens the history.
        switch (action) {
            case 0:
                StarlineActivity.onBackClicked(activity, v);
                break;
            default:
                StarlineActivity.onHistoryClicked(activity, v);
                break;
        }
    }
}
