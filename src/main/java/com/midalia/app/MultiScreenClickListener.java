/*
 * Shared click listener for many screens. Variant picks a static handler on the class of target
 * and passes it the clicked view. Values 0 to 13 follow the alphabetical order of those class
 * names, and any other value reaches WithdrawHistoryActivity. Most branches handle a back button,
 * but 4 handles an adapter row click and 12 handles SignUp's register button.
 */
package com.midalia.app;

import android.view.View;

public final class MultiScreenClickListener implements View.OnClickListener {
    public final int variant;

    /**
     * Usually an activity. For variant 4 it is a GameAdapter.ViewHolder, so the cast in that
     * branch needs a holder and not an activity.
     */
    public final Object target;

    public MultiScreenClickListener(int variant, Object obj) {
        this.variant = variant;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                AutoPaymentActivity.onBackClicked((AutoPaymentActivity) this.target, view);
                break;
            case 1:
                ChartsActivity.onBackClick((ChartsActivity) this.target, view);
                break;
            case 2:
                DepositHistoryActivity.onBackClicked((DepositHistoryActivity) this.target, view);
                break;
            case 3:
                GaliDisawarPlayActivity.backClicked((GaliDisawarPlayActivity) this.target, view);
                break;
            case 4:
                // Passes the row's holder rather than an activity; this is the one branch driven
                // by a list row.
                GameAdapter.handleRowClick((GameAdapter.ViewHolder) this.target, view);
                break;
            case 5:
                GamePlayActivity.onBackClick((GamePlayActivity) this.target, view);
                break;
            case 6:
                GameRateActivity.onBackClick((GameRateActivity) this.target, view);
                break;
            case 7:
                GameWebViewActivity.dispatchBackClick((GameWebViewActivity) this.target, view);
                break;
            case 8:
                HowToPlayActivity.forwardBackClick((HowToPlayActivity) this.target, view);
                break;
            case 9:
                NotificationsActivity.onBackClick((NotificationsActivity) this.target, view);
                break;
            case 10:
                PassbookActivity.onBackClicked((PassbookActivity) this.target, view);
                break;
            case 11:
                SettingsActivity.invokeFinish((SettingsActivity) this.target, view);
                break;
            case 12:
                // Starts registration rather than going back, though it shares this listener with
                // the back buttons.
                SignUp.invokeRegisterClick((SignUp) this.target, view);
                break;
            case 13:
                TimeTableActivity.onBackClick((TimeTableActivity) this.target, view);
                break;
            // Catches 14 and every unlisted value, negatives included, and casts target to
            // WithdrawHistoryActivity.
            default:
                WithdrawHistoryActivity.dispatchBackClick((WithdrawHistoryActivity) this.target, view);
                break;
        }
    }
}
