/*
 * Routes a SingleBulk screen click to its back or submit handler.
 */
package com.midalia.app;

import android.view.View;

public final class SingleBulkClickListener implements View.OnClickListener {
	public final int selector;
	public final SingleBulkActivity activity;

	public SingleBulkClickListener(SingleBulkActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Selector 0 goes back; any other value submits.
		if (selector != 0) {
			SingleBulkActivity.onSubmitClick(activity, view);
			return;
		}
		SingleBulkActivity.onBackClick(activity, view);
	}
}
