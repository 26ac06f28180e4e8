/*
 * Forwards a click to a static StarlinePlayActivity method chosen by kind: 0 goes to back
 * handling, and any other value goes to history.
 */
package com.midalia.app;

import android.view.View;

public final class StarlinePlayClickListener implements View.OnClickListener {

    public final int kind;
    public final StarlinePlayActivity activity;

    public StarlinePlayClickListener(StarlinePlayActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                StarlinePlayActivity.onBackClicked(activity, v);
                break;
            default:
                StarlinePlayActivity.onHistoryClicked(activity, v);
                break;
        }
    }
}
