/*
 * Routes clicks on the payment selection screen to its back, manual payment or auto payment
 * handler, chosen by the selector fixed at construction.
 */
package com.midalia.app;

import android.view.View;

public final class PaymentSelectionClickListener implements View.OnClickListener {
	public final int selector;
	public final PaymentSelectionActivity activity;

	public PaymentSelectionClickListener(PaymentSelectionActivity activity, int selector) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Any selector other than 0 or 1 selects auto payment.
		switch (selector) {
			case 0: {
				PaymentSelectionActivity.onBackClicked(activity, view);
				return;
			}
			case 1: {
				PaymentSelectionActivity.onManualPaymentClicked(activity, view);
				return;
			}
		}
		PaymentSelectionActivity.onAutoPaymentClicked(activity, view);
	}
}
