/*
 * Delivers a date picked in a DatePickerDialog to the static handler of the screen that opened it,
 * together with the picker and the year, month and day. One class covers every bid and history
 * screen listed. The selector set at construction picks the handler, and the activity is cast to
 * that screen's type.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	// Picks which screen's date handler is called.
	public final int selector;
	/**
	 * Must be an instance of the screen the selector names, or the cast in onDateSet throws
	 * ClassCastException.
	 */
	public final BaseActivity activity;

	public DatePickerListener(BaseActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int day) {
		// The numbering differs from the dialog listeners because history screens take slots 4–7
		// and 20–21. For example, GroupJodiActivity is 8 here but 4 in
		// ActivityDialogClickListener, so each screen must use this listener's own number.
		switch (selector) {
			case 0: {
				ChoicePannaActivity.onDateSet((ChoicePannaActivity) activity, view, year, month, day);
				return;
			}
			case 1: {
				DigitPanelActivity.onDateSet((DigitPanelActivity) activity, view, year, month, day);
				return;
			}
			case 2: {
				DoublePannaActivity.onDateSet((DoublePannaActivity) activity, view, year, month, day);
				return;
			}
			case 3: {
				DoublePannaBulkActivity.invokeDateSet((DoublePannaBulkActivity) activity, view, year, month, day);
				return;
			}
			case 4: {
				GaliDisawarBidHistoryActivity.dateSelected((GaliDisawarBidHistoryActivity) activity, view, year, month, day);
				return;
			}
			case 5: {
				GaliWinHistoryActivity.onDateSet((GaliWinHistoryActivity) activity, view, year, month, day);
				return;
			}
			case 6: {
				GameBidHistoryActivity.onDateSet((GameBidHistoryActivity) activity, view, year, month, day);
				return;
			}
			case 7: {
				GameWinHistoryActivity.dispatchDateSet((GameWinHistoryActivity) activity, view, year, month, day);
				return;
			}
			case 8: {
				GroupJodiActivity.forwardDateSet((GroupJodiActivity) activity, view, year, month, day);
				return;
			}
			case 9: {
				JodiBulkActivity.dispatchDatePicked((JodiBulkActivity) activity, view, year, month, day);
				return;
			}
			case 10: {
				JodiDigitsActivity.onDatePicked((JodiDigitsActivity) activity, view, year, month, day);
				return;
			}
			case 11: {
				MotorActivity.onDateSet((MotorActivity) activity, view, year, month, day);
				return;
			}
			case 12: {
				OddEvenActivity.forwardDateSet((OddEvenActivity) activity, view, year, month, day);
				return;
			}
			case 13: {
				PanelGroupActivity.onDateSet((PanelGroupActivity) activity, view, year, month, day);
				return;
			}
			case 14: {
				RedBracketActivity.onDateSet((RedBracketActivity) activity, view, year, month, day);
				return;
			}
			case 15: {
				SangamActivity.invokeDateSelected((SangamActivity) activity, view, year, month, day);
				return;
			}
			case 16: {
				SingleDigitActivity.onDateSet((SingleDigitActivity) activity, view, year, month, day);
				return;
			}
			case 17: {
				SinglePannaActivity.onDateSet((SinglePannaActivity) activity, view, year, month, day);
				return;
			}
			case 18: {
				SinglePannaBulkActivity.onDateSet((SinglePannaBulkActivity) activity, view, year, month, day);
				return;
			}
			case 19: {
				SpDpTpActivity.onDateSet((SpDpTpActivity) activity, view, year, month, day);
				return;
			}
			case 20: {
				StarlineBidHistoryActivity.onDateSelected((StarlineBidHistoryActivity) activity, view, year, month, day);
				return;
			}
			case 21: {
				StarlineWinHistoryActivity.onDateSet((StarlineWinHistoryActivity) activity, view, year, month, day);
				return;
			}
			case 22: {
				TriplePannaActivity.dispatchDatePicked((TriplePannaActivity) activity, view, year, month, day);
				return;
			}
			case 23: {
				TriplePannaBulkActivity.onDateSet((TriplePannaBulkActivity) activity, view, year, month, day);
				return;
			}
		}
		// Any selector outside 0–23 reaches TwoDigitPanelActivity.
		TwoDigitPanelActivity.onDateSet((TwoDigitPanelActivity) activity, view, year, month, day);
	}
}
