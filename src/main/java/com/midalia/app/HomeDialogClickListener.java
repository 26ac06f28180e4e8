/*
 * Forwards every dialog button click, with its dialog and button index, to Home.handleDialogClick.
 */
package com.midalia.app;

import android.content.DialogInterface;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Home.handleDialogClick(dialog, which);
    }
}
