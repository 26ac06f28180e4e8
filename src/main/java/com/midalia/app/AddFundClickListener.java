/*
 * Routes clicks from several Add Fund screen views to static handlers on AddFundActivity. Each
 * instance is built with the screen and an action code, and onClick switches on that code to pass
 * the screen and the clicked view through.
 */
package com.midalia.app;

import android.view.View;

public final class AddFundClickListener implements View.OnClickListener {
    public final int action;
    public final AddFundActivity activity;

    public AddFundClickListener(AddFundActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                AddFundActivity.onBackClicked(activity, view);
                return;
            case 1:
                AddFundActivity.onWhatsappClicked(activity, view);
                return;
            case 2:
                AddFundActivity.onCallClicked(activity, view);
                return;
            // Any code other than 0 to 2, negative ones included, runs the proceed handler.
            default:
                AddFundActivity.onProceedButtonClick(activity, view);
                return;
        }
    }
}
