/*
 * Routes clicks on the DigitPanel screen's back, add-more, submit and date controls to its static
 * handlers, chosen by selector.
 */
package com.midalia.app;

import android.view.View;

public final class DigitPanelClickListener implements View.OnClickListener {
	public final int selector;
	public final DigitPanelActivity activity;

	public DigitPanelClickListener(DigitPanelActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// 0 is back, 1 add more and 2 submit; any other value calls the date picker handler.
		switch (selector) {
			case 0: {
				DigitPanelActivity.onBackClicked(activity, view);
				return;
			}
			case 1: {
				DigitPanelActivity.onAddMoreClicked(activity, view);
				return;
			}
			case 2: {
				DigitPanelActivity.onSubmitClicked(activity, view);
				return;
			}
		}
		DigitPanelActivity.onDatePickerClicked(activity, view);
	}
}
