/*
 * Dispatches a click that carries an int index to one of three bulk bid screens or to
 * PannaBetAdapter's remove handler, chosen by selector.
 */
package com.midalia.app;

import android.view.View;

public final class BetClickListener implements View.OnClickListener {
	public final int selector;
	public final Object target;
	/**
	 * Position handed unchanged to the chosen handler.
	 */
	public final int index;

	public BetClickListener(Object target, int index, int selector) {
		this.selector = selector;
		this.target = target;
		this.index = index;
	}

	@Override
	public final void onClick(View view) {
		// Only selectors 0–2 have their own branch; any other value goes to
		// TriplePannaBulkActivity.
		switch (selector) {
			case 0: {
				DoublePannaBulkActivity.invokeDigitClick((DoublePannaBulkActivity) target, index, view);
				return;
			}
			case 1: {
				PannaBetAdapter.onRemoveClick((PannaBetAdapter) target, index, view);
				return;
			}
			case 2: {
				SinglePannaBulkActivity.onDigitClicked((SinglePannaBulkActivity) target, index, view);
				return;
			}
		}
		TriplePannaBulkActivity.callDigitClicked((TriplePannaBulkActivity) target, index, view);
	}
}
