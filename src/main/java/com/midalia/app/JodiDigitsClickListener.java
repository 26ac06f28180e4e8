/*
 * Dispatches clicks on the Jodi digits screen: one listener class covers seven actions, and the
 * action code given at construction selects which static JodiDigitsActivity handler receives the
 * screen and the clicked view.
 */
package com.midalia.app;

import android.view.View;

public final class JodiDigitsClickListener implements View.OnClickListener {
    public final int action;
    public final JodiDigitsActivity activity;

    public JodiDigitsClickListener(JodiDigitsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                JodiDigitsActivity.onSubmitClick(activity, view);
                return;
            case 1:
                JodiDigitsActivity.showDatePickerDialog(activity, view);
                return;
            case 2:
                JodiDigitsActivity.onBackClick(activity, view);
                return;
            case 3:
                JodiDigitsActivity.onBulkModeClick(activity, view);
                return;
            case 4:
                JodiDigitsActivity.onNextToPointsClick(activity, view);
                return;
            case 5:
                JodiDigitsActivity.onAddClick(activity, view);
                return;
            // Codes above 5 and negative codes all fall through to the add-more handler, so a new
            // action needs its own case above this default.
            default:
                JodiDigitsActivity.onAddMoreClick(activity, view);
                return;
        }
    }
}
