package com.midalia.app;

/**
 * Click listener that forwards clicks to JodiBulkActivity, chosen by kind.
 */
public final class JodiBulkClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final com.midalia.app.JodiBulkActivity activity;

    /**
     * Takes the activity first and the kind second.
     */
    public JodiBulkClickListener(com.midalia.app.JodiBulkActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Kind 0 is back, 1 easy mode, 2 validate and submit; every other value opens the date
        // picker.
        switch (kind) {
            case 0:
                com.midalia.app.JodiBulkActivity.dispatchBackClick(activity, view);
                return;
            case 1:
                com.midalia.app.JodiBulkActivity.dispatchEasyModeClick(activity, view);
                return;
            case 2:
                com.midalia.app.JodiBulkActivity.dispatchValidateAndSubmit(activity, view);
                return;
            default:
                com.midalia.app.JodiBulkActivity.dispatchShowDatePicker(activity, view);
                return;
        }
    }
}
