/*
 * Routes a click to GuessNumberActivity according to the mode fixed at construction. Mode 0
 * requests a guess, and every other mode is handled as the back click.
 */
package com.midalia.app;

import android.view.View;

public final class GuessNumberClickListener implements View.OnClickListener {
    public final int mode;
    public final GuessNumberActivity activity;

    public GuessNumberClickListener(GuessNumberActivity guessNumberActivity, int mode) {
        this.mode = mode;
        activity = guessNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default: {
                GuessNumberActivity.handleBackClick(activity, view);
                return;
            }
            case 0: 
        }
        GuessNumberActivity.requestGuess(activity, view);
    }
}
