/*
 * Routes every button on MyBidsActivity through one listener class. Each instance is built with a
 * fixed variant, and the click forwards the view to the matching static handler together with the
 * activity. Values 0 to 10 name back, my bids, home, funds, chats, three history lists and three
 * win lists. Any other value opens the passbook.
 */
package com.midalia.app;

import android.view.View;

public final class MyBidsClickListener implements View.OnClickListener {
    public final int variant;

    public final MyBidsActivity activity;

    public MyBidsClickListener(MyBidsActivity myBidsActivity, int variant) {
        this.variant = variant;
        this.activity = myBidsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The numbering must match what MyBidsActivity passes when it builds each listener. A
        // mismatched value calls another button's handler without any error, and an unlisted value
        // such as 11 or 12 opens the passbook.
        switch (this.variant) {
            case 0:
                MyBidsActivity.onBackClicked(this.activity, view);
                break;
            case 1:
                MyBidsActivity.onMyBidsClicked(this.activity, view);
                break;
            case 2:
                MyBidsActivity.onHomeClicked(this.activity, view);
                break;
            case 3:
                MyBidsActivity.onFundsClicked(this.activity, view);
                break;
            case 4:
                MyBidsActivity.onChatsClicked(this.activity, view);
                break;
            case 5:
                MyBidsActivity.onGameHistoryClicked(this.activity, view);
                break;
            case 6:
                MyBidsActivity.onStarlineHistoryClicked(this.activity, view);
                break;
            case 7:
                MyBidsActivity.onGaliHistoryClicked(this.activity, view);
                break;
            case 8:
                MyBidsActivity.onGameWinClicked(this.activity, view);
                break;
            case 9:
                MyBidsActivity.onStarlineWinClicked(this.activity, view);
                break;
            case 10:
                MyBidsActivity.onGaliWinClicked(this.activity, view);
                break;
            default:
                MyBidsActivity.onPassbookClicked(this.activity, view);
                break;
        }
    }
}
