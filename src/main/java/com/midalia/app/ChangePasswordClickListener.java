/*
 * Forwards clicks to ChangePasswordActivity's static handlers: variant 0 calls onBackClick, and
 * any other value calls onUpdateClick. The activity is fixed at construction, so each instance
 * serves one screen and one button role.
 */
package com.midalia.app;

import android.view.View;

public final class ChangePasswordClickListener implements View.OnClickListener {
    public final int variant;

    public final ChangePasswordActivity activity;

    public ChangePasswordClickListener(ChangePasswordActivity changePasswordActivity, int variant) {
        this.variant = variant;
        this.activity = changePasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ChangePasswordActivity.onBackClick(this.activity, view);
                break;
            default:
                ChangePasswordActivity.onUpdateClick(this.activity, view);
                break;
        }
    }
}
