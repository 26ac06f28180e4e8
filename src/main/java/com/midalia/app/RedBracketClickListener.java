/*
 * Routes clicks on the RedBracket screen to its back, add-more, submit or date picker handler,
 * using the selector fixed at construction.
 */
package com.midalia.app;

import android.view.View;

public final class RedBracketClickListener implements View.OnClickListener {
	public final int selector;
	public final RedBracketActivity activity;

	public RedBracketClickListener(RedBracketActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Only selectors 0–2 are listed; any other value opens the date picker.
		switch (selector) {
			case 0: {
				RedBracketActivity.onBackClicked(activity, view);
				return;
			}
			case 1: {
				RedBracketActivity.onAddMoreClicked(activity, view);
				return;
			}
			case 2: {
				RedBracketActivity.onSubmitClicked(activity, view);
				return;
			}
		}
		RedBracketActivity.openDatePicker(activity, view);
	}
}
