/*
 * Sends a switch's checked change, with its new state, to the static notification handler of one
 * of two activities, chosen by the id given at construction.
 */
package com.midalia.app;

import android.widget.CompoundButton;

/**
 * Checked-change listener for notification switches; the id selects the target activity.
 */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int listenerId;
    public final BaseActivity activity;

    public ToggleCheckListener(BaseActivity baseActivity, int listenerId) {
        this.listenerId = listenerId;
        this.activity = baseActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Id 0 casts the stored activity to GaliDisawarActivity and any other id casts it to
        // StarlineActivity, so the activity given must match the id or the cast throws
        // ClassCastException.
        switch (this.listenerId) {
            case 0:
                GaliDisawarActivity.notificationToggled((GaliDisawarActivity) this.activity, compoundButton, isChecked);
                return;
            default:
                StarlineActivity.onNotificationSwitchChanged((StarlineActivity) this.activity, compoundButton, isChecked);
                return;
        }
    }
}
