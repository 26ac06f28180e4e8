/*
 * Forwards a dialog button click to one of two static UpdateChecker handlers, chosen by the type
 * code fixed at construction, and passes along the stored target, the dialog and the pressed
 * button.
 */
package com.midalia.app;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Object target;

    public DialogClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Type 0 needs a target that is an UpdateChecker.OnNoUpdateListener, and any other type
        // needs an Activity, otherwise the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                UpdateChecker.onUpdateDismissed((UpdateChecker.OnNoUpdateListener) this.target, dialog, which);
                return;
            default:
                UpdateChecker.openUnknownSourcesSettings((Activity) this.target, dialog, which);
                return;
        }
    }
}
