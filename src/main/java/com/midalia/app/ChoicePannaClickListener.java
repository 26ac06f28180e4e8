/*
 * Sends each click on the ChoicePanna screen to one of its four static handlers, chosen by the
 * selector given at construction.
 */
package com.midalia.app;

import android.view.View;

public final class ChoicePannaClickListener implements View.OnClickListener {
	public final int selector;
	public final ChoicePannaActivity activity;

	public ChoicePannaClickListener(ChoicePannaActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// 0 is the date row, 1 back and 2 add; any other selector runs submit.
		switch (selector) {
			case 0: {
				ChoicePannaActivity.onDateRowClick(activity, view);
				return;
			}
			case 1: {
				ChoicePannaActivity.onBackClick(activity, view);
				return;
			}
			case 2: {
				ChoicePannaActivity.onAddClick(activity, view);
				return;
			}
		}
		ChoicePannaActivity.onSubmitClick(activity, view);
	}
}
