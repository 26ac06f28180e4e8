/*
 * Handles a dialog's cancel or dismiss button by calling a static handler chosen by selector,
 * passing only the dialog and the clicked view. No activity is held; the handlers take just the
 * dialog.
 */
package com.midalia.app;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener2 implements View.OnClickListener {
	public final int selector;
	/**
	 * Handed to every handler without a cast, so any Dialog subclass fits.
	 */
	public final Dialog dialog;

	public DialogClickListener2(Dialog dialog, int selector) {
		this.selector = selector;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Selectors 0–18 name the same screens, in the same order, as in
		// ActivityDialogClickListener, and 19 is TwoDigitPanelActivity, its fallback there. One
		// screen can therefore give its confirm and cancel buttons the same number. Any selector
		// outside 0–19 goes to WithdrawFundActivity.
		switch (selector) {
			case 0: {
				ChoicePannaActivity.onConfirmCancelClick(dialog, view);
				return;
			}
			case 1: {
				DigitPanelActivity.onCancelClicked(dialog, view);
				return;
			}
			case 2: {
				DoublePannaActivity.dismissConfirmDialog(dialog, view);
				return;
			}
			case 3: {
				DoublePannaBulkActivity.invokeDialogDismiss(dialog, view);
				return;
			}
			case 4: {
				GroupJodiActivity.forwardCancelClick(dialog, view);
				return;
			}
			case 5: {
				JodiBulkActivity.dispatchDismissDialog(dialog, view);
				return;
			}
			case 6: {
				JodiDigitsActivity.onCancelDialogClick(dialog, view);
				return;
			}
			case 7: {
				MotorActivity.onDialogCancelClicked(dialog, view);
				return;
			}
			case 8: {
				OddEvenActivity.forwardCancelClick(dialog, view);
				return;
			}
			case 9: {
				PanelGroupActivity.onConfirmCancelClick(dialog, view);
				return;
			}
			case 10: {
				RedBracketActivity.onCancelClicked(dialog, view);
				return;
			}
			case 11: {
				SangamActivity.invokeDismissDialog(dialog, view);
				return;
			}
			case 12: {
				SingleBulkActivity.onDismissDialogClick(dialog, view);
				return;
			}
			case 13: {
				SingleDigitActivity.onCancelClick(dialog, view);
				return;
			}
			case 14: {
				SinglePannaActivity.dismissDialogOnClick(dialog, view);
				return;
			}
			case 15: {
				SinglePannaBulkActivity.onCancelClicked(dialog, view);
				return;
			}
			case 16: {
				SpDpTpActivity.onCancelClick(dialog, view);
				return;
			}
			case 17: {
				TriplePannaActivity.dismissDialogClick(dialog, view);
				return;
			}
			case 18: {
				TriplePannaBulkActivity.callDismissDialog(dialog, view);
				return;
			}
			case 19: {
				TwoDigitPanelActivity.onCancelDialogClick(dialog, view);
				return;
			}
		}
		WithdrawFundActivity.dispatchDialogOkClick(dialog, view);
	}
}
