/*
 * Routes a header click to one of GaliDisawarActivity's static handlers, chosen by the action
 * fixed at construction: 0 calls backClicked and any other value calls historyClicked. Both
 * handlers receive the stored activity and the clicked view.
 */
package com.midalia.app;

import android.view.View;

/**
 * Click listener for GaliDisawarActivity's header: 0 is the back button, 1 the history button.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final GaliDisawarActivity activity;
    public final int action;

    public ActivityClickListener(GaliDisawarActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                GaliDisawarActivity.backClicked(this.activity, view);
                return;
            default:
                GaliDisawarActivity.historyClicked(this.activity, view);
                return;
        }
    }
}
