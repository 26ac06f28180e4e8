/*
 * Routes a click on a bid dialog's confirm button to the static handler of the screen that opened
 * the dialog. It passes along the screen, an int value and the dialog or text view. One class
 * serves every listed screen. The int selector fixed at construction picks the handler, so each
 * screen must pair its own selector with an activity of the matching type.
 */
package com.midalia.app;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public final class ActivityDialogClickListener implements View.OnClickListener {
	/**
	 * Chooses the case in onClick: 0–18 each name a screen, and any other value reaches
	 * TwoDigitPanelActivity.
	 */
	public final int selector;
	public final BaseActivity activity;
	/**
	 * Handed unchanged to the chosen handler as its second argument, except for MotorActivity,
	 * where it comes after the dialog.
	 */
	public final int value;
	// A Dialog for most screens, a TextView for the single bulk screen.
	public final KeyEvent.Callback dialog;

	public ActivityDialogClickListener(BaseActivity activity, int value, KeyEvent.Callback dialog, int selector) {
		this.selector = selector;
		this.activity = activity;
		this.value = value;
		this.dialog = dialog;
	}

	/**
	 * Constructor for MotorActivity: the selector is fixed at 7, so onClick always takes the
	 * MotorActivity branch. The dialog and value arrive in the opposite order from the general
	 * constructor.
	 */
	public ActivityDialogClickListener(MotorActivity activity, Dialog dialog, int value) {
		this.selector = 7;
		this.activity = activity;
		this.dialog = dialog;
		this.value = value;
	}

	@Override
	public final void onClick(View view) {
		// Each branch casts activity and dialog to the types its handler expects, so a selector
		// paired with the wrong activity class throws ClassCastException at click time rather than
		// at construction.
		switch (selector) {
			case 0: {
				ChoicePannaActivity.onConfirmSubmitClick((ChoicePannaActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 1: {
				DigitPanelActivity.onConfirmClicked((DigitPanelActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 2: {
				DoublePannaActivity.onConfirmClicked((DoublePannaActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 3: {
				DoublePannaBulkActivity.invokeConfirmSubmit((DoublePannaBulkActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 4: {
				GroupJodiActivity.forwardConfirmClick((GroupJodiActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 5: {
				JodiBulkActivity.dispatchConfirmClick((JodiBulkActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 6: {
				JodiDigitsActivity.onConfirmSubmitClick((JodiDigitsActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 7: {
				MotorActivity.onConfirmClicked((MotorActivity) activity, (Dialog) dialog, value, view);
				return;
			}
			case 8: {
				OddEvenActivity.forwardConfirmClick((OddEvenActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 9: {
				PanelGroupActivity.onConfirmSubmitClick((PanelGroupActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 10: {
				RedBracketActivity.onConfirmClicked((RedBracketActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 11: {
				SangamActivity.invokeSubmitBids((SangamActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 12: {
				// With selector 12, dialog must be a TextView; a Dialog would fail this cast.
				SingleBulkActivity.onDigitClick((SingleBulkActivity) activity, value, (TextView) dialog, view);
				return;
			}
			case 13: {
				SingleDigitActivity.onConfirmSubmit((SingleDigitActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 14: {
				SinglePannaActivity.onConfirmSubmitClick((SinglePannaActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 15: {
				SinglePannaBulkActivity.onConfirmClicked((SinglePannaBulkActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 16: {
				SpDpTpActivity.onConfirmSubmitClick((SpDpTpActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 17: {
				TriplePannaActivity.dispatchConfirmClick((TriplePannaActivity) activity, value, (Dialog) dialog, view);
				return;
			}
			case 18: {
				TriplePannaBulkActivity.callConfirmSubmit((TriplePannaBulkActivity) activity, value, (Dialog) dialog, view);
				return;
			}
		}
		TwoDigitPanelActivity.onConfirmSubmitClick((TwoDigitPanelActivity) activity, value, (Dialog) dialog, view);
	}
}
