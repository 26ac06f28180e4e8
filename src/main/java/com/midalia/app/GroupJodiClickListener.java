/*
 * Routes a click to one of four GroupJodiActivity forwarders, chosen by the action code fixed at
 * construction, so one listener class serves several views.
 */
package com.midalia.app;

import android.view.View;

public final class GroupJodiClickListener implements View.OnClickListener {
    public final int action;
    public final GroupJodiActivity activity;

    public GroupJodiClickListener(GroupJodiActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0, 1 and 2 select back, add-bid and validate; any other value, not only 3, falls
        // through to the date-row handler.
        switch (this.action) {
            case 0:
                GroupJodiActivity.forwardBackClick(activity, view);
                return;
            case 1:
                GroupJodiActivity.forwardAddBidClick(activity, view);
                return;
            case 2:
                GroupJodiActivity.forwardValidateClick(activity, view);
                return;
            default:
                GroupJodiActivity.forwardDateRowClick(activity, view);
                return;
        }
    }
}
