/*
 * Sends every click on the DoublePanna screen to one of its seven static handlers, picked by the
 * selector given at construction, together with the screen and the clicked view.
 */
package com.midalia.app;

import android.view.View;

public final class DoublePannaClickListener implements View.OnClickListener {
	public final int selector;
	public final DoublePannaActivity activity;

	public DoublePannaClickListener(DoublePannaActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// 0 adds a panna, 1 adds more, 2 submits, 3 shows the date picker, 4 goes back and 5
		// enters bulk mode; any other value, negatives included, focuses the points field.
		switch (selector) {
			case 0: {
				DoublePannaActivity.onAddPannaClicked(activity, view);
				return;
			}
			case 1: {
				DoublePannaActivity.onAddMoreClicked(activity, view);
				return;
			}
			case 2: {
				DoublePannaActivity.onSubmitClicked(activity, view);
				return;
			}
			case 3: {
				DoublePannaActivity.showDatePicker(activity, view);
				return;
			}
			case 4: {
				DoublePannaActivity.onBackClicked(activity, view);
				return;
			}
			case 5: {
				DoublePannaActivity.onBulkModeClicked(activity, view);
				return;
			}
		}
		DoublePannaActivity.focusPointsField(activity, view);
	}
}
