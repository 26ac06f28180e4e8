/*
 * Routes clicks on the SingleDigit screen to one of its six static handlers, chosen by the
 * selector given at construction.
 */
package com.midalia.app;

import android.view.View;

public final class SingleDigitClickListener implements View.OnClickListener {
	public final int selector;
	public final SingleDigitActivity activity;

	public SingleDigitClickListener(SingleDigitActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// 0 is back, 1 bulk mode, 2 points field, 3 add bet and 4 submit; any other value shows
		// the date picker.
		switch (selector) {
			case 0: {
				SingleDigitActivity.onBackClick(activity, view);
				return;
			}
			case 1: {
				SingleDigitActivity.openBulkMode(activity, view);
				return;
			}
			case 2: {
				SingleDigitActivity.focusPointsField(activity, view);
				return;
			}
			case 3: {
				SingleDigitActivity.onAddBetClick(activity, view);
				return;
			}
			case 4: {
				SingleDigitActivity.onSubmitClick(activity, view);
				return;
			}
		}
		SingleDigitActivity.showDatePicker(activity, view);
	}
}
