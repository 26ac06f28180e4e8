/*
 * Forwards PanelGroupActivity's button clicks to its static handlers. Variant 0 opens the date
 * picker, 1 goes back and 2 adds more rows. Any other value submits, so an out-of-range variant
 * triggers submission.
 */
package com.midalia.app;

import android.view.View;

public final class PanelGroupClickListener implements View.OnClickListener {
    public final int variant;

    public final PanelGroupActivity activity;

    public PanelGroupClickListener(PanelGroupActivity panelGroupActivity, int variant) {
        this.variant = variant;
        this.activity = panelGroupActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PanelGroupActivity.onDatePickerClick(this.activity, view);
                break;
            case 1:
                PanelGroupActivity.onBackClick(this.activity, view);
                break;
            case 2:
                PanelGroupActivity.onAddMoreClick(this.activity, view);
                break;
            default:
                PanelGroupActivity.onSubmitClick(this.activity, view);
                break;
        }
    }
}
