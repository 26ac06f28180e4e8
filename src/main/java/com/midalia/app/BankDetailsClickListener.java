/*
 * Click listener for BankDetailsActivity's buttons. Variant 0 forwards the view to onBackClicked,
 * and any other value forwards it to triggerValidateAndSave. Both are static handlers that receive
 * the activity explicitly.
 */
package com.midalia.app;

import android.view.View;

public final class BankDetailsClickListener implements View.OnClickListener {
    public final int variant;

    public final BankDetailsActivity activity;

    public BankDetailsClickListener(BankDetailsActivity bankDetailsActivity, int variant) {
        this.variant = variant;
        this.activity = bankDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                BankDetailsActivity.onBackClicked(this.activity, view);
                break;
            default:
                BankDetailsActivity.triggerValidateAndSave(this.activity, view);
                break;
        }
    }
}
