/*
 * Sends a click to one of four TwoDigitPanelActivity static handlers, chosen by the index fixed at
 * construction: back, add panel, submit or date row.
 */
package com.midalia.app;

import android.view.View;

public final class TwoDigitPanelClickListener implements View.OnClickListener {
    public final int index;
    public final TwoDigitPanelActivity panel;

    public TwoDigitPanelClickListener(TwoDigitPanelActivity panel, int index) {
        this.index = index;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                TwoDigitPanelActivity.onBackClick(this.panel, view);
                return;
            case 1:
                TwoDigitPanelActivity.onAddPanelClick(this.panel, view);
                return;
            case 2:
                TwoDigitPanelActivity.onSubmitClick(this.panel, view);
                return;
            // Any index other than 0, 1 or 2, negative values included, reaches the date-row
            // handler.
            default:
                TwoDigitPanelActivity.onDateRowClick(this.panel, view);
                return;
        }
    }
}
