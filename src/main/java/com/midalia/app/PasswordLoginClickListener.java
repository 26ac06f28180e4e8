/*
 * Routes a click on the password login screen to its toggle or submit handler.
 */
package com.midalia.app;

import android.view.View;

public final class PasswordLoginClickListener implements View.OnClickListener {
	public final int selector;
	public final PasswordLoginActivity activity;

	public PasswordLoginClickListener(PasswordLoginActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Only selector 0 reaches the toggle handler; every other value, including negatives, runs
		// submit.
		if (selector != 0) {
			PasswordLoginActivity.onSubmitClicked(activity, view);
			return;
		}
		PasswordLoginActivity.onToggleClicked(activity, view);
	}
}
