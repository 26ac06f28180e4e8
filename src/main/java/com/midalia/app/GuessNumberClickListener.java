package com.midalia.app;

import android.view.View;

public final class GuessNumberClickListener implements View.OnClickListener {
    public final int mode;
    public final GuessNumberActivity activity;

    public GuessNumberClickListener(GuessNumberActivity guessNumberActivity, int n) {
        this.mode = n;
        activity = guessNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default: {
                GuessNumberActivity.onSecondaryButtonClick(activity, view);
                return;
            }
            case 0: 
        }
        GuessNumberActivity.onPrimaryButtonClick(activity, view);
    }
}
