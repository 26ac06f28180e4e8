/*
 * Forwards MotorActivity's button clicks by variant: 0 goes back, 1 adds bids and 2 submits. Any
 * other value opens the date row. Each static handler receives the activity and the clicked view.
 */
package com.midalia.app;

import android.view.View;

public final class MotorClickListener implements View.OnClickListener {
    public final int variant;

    public final MotorActivity activity;

    public MotorClickListener(MotorActivity motorActivity, int variant) {
        this.variant = variant;
        this.activity = motorActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                MotorActivity.onBackClicked(this.activity, view);
                break;
            case 1:
                MotorActivity.onAddBidsClicked(this.activity, view);
                break;
            case 2:
                MotorActivity.onSubmitClicked(this.activity, view);
                break;
            default:
                MotorActivity.onDateRowClicked(this.activity, view);
                break;
        }
    }
}
