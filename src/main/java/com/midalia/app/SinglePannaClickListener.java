/*
 * Routes clicks on the SinglePanna screen to one of its seven static handlers, chosen by the
 * selector given at construction, passing the screen and the clicked view.
 */
package com.midalia.app;

import android.view.View;

public final class SinglePannaClickListener implements View.OnClickListener {
	public final int selector;
	public final SinglePannaActivity activity;

	public SinglePannaClickListener(SinglePannaActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// 0 is back, 1 date row, 2 bulk mode, 3 next to points, 4 add to list and 5 add bet; any
		// other value submits.
		switch (selector) {
			case 0: {
				SinglePannaActivity.onBackClick(activity, view);
				return;
			}
			case 1: {
				SinglePannaActivity.onDateRowClick(activity, view);
				return;
			}
			case 2: {
				SinglePannaActivity.onBulkModeClick(activity, view);
				return;
			}
			case 3: {
				SinglePannaActivity.onNextToPointsClick(activity, view);
				return;
			}
			case 4: {
				SinglePannaActivity.onAddToListClick(activity, view);
				return;
			}
			case 5: {
				SinglePannaActivity.onAddBetClick(activity, view);
				return;
			}
		}
		SinglePannaActivity.onSubmitClick(activity, view);
	}
}
