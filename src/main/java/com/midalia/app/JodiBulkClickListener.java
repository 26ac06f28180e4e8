/*
 * Forwards a view click to one of four static JodiBulkActivity dispatch methods, passing the
 * stored activity and the clicked view, with the handler fixed by the kind given at construction.
 */
package com.midalia.app;

import android.view.View;

/**
 * Click listener that forwards clicks to JodiBulkActivity, chosen by kind.
 */
public final class JodiBulkClickListener implements View.OnClickListener {
    public final int kind;
    public final JodiBulkActivity activity;

    public JodiBulkClickListener(JodiBulkActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0, 1 and 2 pick fixed handlers; any other value, negative ones included, falls
        // through to the date picker handler.
        switch (kind) {
            case 0:
                JodiBulkActivity.dispatchBackClick(activity, view);
                return;
            case 1:
                JodiBulkActivity.dispatchEasyModeClick(activity, view);
                return;
            case 2:
                JodiBulkActivity.dispatchValidateAndSubmit(activity, view);
                return;
            default:
                JodiBulkActivity.dispatchShowDatePicker(activity, view);
                return;
        }
    }
}
