/*
 * Routes each DoublePannaBulk screen click to one of four static handlers, using the selector
 * fixed at construction.
 */
package com.midalia.app;

import android.view.View;

public final class DoublePannaBulkClickListener implements View.OnClickListener {
	public final int selector;
	public final DoublePannaBulkActivity activity;

	public DoublePannaBulkClickListener(DoublePannaBulkActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// 0 validates and submits, 1 shows the date picker and 2 goes back; any other value calls
		// the open-DoublePanna handler.
		switch (selector) {
			case 0: {
				DoublePannaBulkActivity.invokeValidateAndSubmit(activity, view);
				return;
			}
			case 1: {
				DoublePannaBulkActivity.invokeShowDatePicker(activity, view);
				return;
			}
			case 2: {
				DoublePannaBulkActivity.invokeBackClick(activity, view);
				return;
			}
		}
		DoublePannaBulkActivity.invokeOpenDoublePanna(activity, view);
	}
}
