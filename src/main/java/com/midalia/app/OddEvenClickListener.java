/*
 * Forwards OddEvenActivity's button clicks to its static handlers, one per variant: 0 back, 1 add
 * more, and 2 submit. Any other value handles the date row, so every instance reaches exactly one
 * handler.
 */
package com.midalia.app;

import android.view.View;

public final class OddEvenClickListener implements View.OnClickListener {
    public final int variant;

    public final OddEvenActivity activity;

    public OddEvenClickListener(OddEvenActivity oddEvenActivity, int variant) {
        this.variant = variant;
        this.activity = oddEvenActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                OddEvenActivity.forwardBackClick(this.activity, view);
                break;
            case 1:
                OddEvenActivity.forwardAddMoreClick(this.activity, view);
                break;
            case 2:
                OddEvenActivity.forwardSubmitClick(this.activity, view);
                break;
            // Catches 3 and every unlisted value, so a wrong number opens the date row rather than
            // failing.
            default:
                OddEvenActivity.forwardDateRowClick(this.activity, view);
                break;
        }
    }
}
