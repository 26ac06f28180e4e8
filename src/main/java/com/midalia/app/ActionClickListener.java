/*
 * Routes a click to one of two static WithdrawFundActivity handlers, chosen by the action code
 * fixed at construction: 0 goes to the back handler and every other value goes to submit.
 */
package com.midalia.app;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;

    public final WithdrawFundActivity activity;

    public ActionClickListener(WithdrawFundActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                WithdrawFundActivity.dispatchBackClick(this.activity, view);
                break;
            default:
                WithdrawFundActivity.dispatchSubmitClick(this.activity, view);
                break;
        }
    }
}
