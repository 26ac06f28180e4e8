/*
 * Routes Sangam screen clicks to one of four static handlers, using the selector set at
 * construction.
 */
package com.midalia.app;

import android.view.View;

public final class SangamClickListener implements View.OnClickListener {
	public final int selector;
	public final SangamActivity activity;

	public SangamClickListener(SangamActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// 0 opens the date picker, 1 finishes and 2 adds a bid; any other value validates and
		// submits.
		switch (selector) {
			case 0: {
				SangamActivity.invokeOpenDatePicker(activity, view);
				return;
			}
			case 1: {
				SangamActivity.invokeFinish(activity, view);
				return;
			}
			case 2: {
				SangamActivity.invokeAddBid(activity, view);
				return;
			}
		}
		SangamActivity.invokeValidateAndSubmit(activity, view);
	}
}
