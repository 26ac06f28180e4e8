/*
 * Passes a Volley deposit-history reply to DepositHistoryActivity: the body goes to
 * onFetchResponse and any failure to onFetchError, both for the one activity given at
 * construction.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DepositHistoryListener implements Response.Listener, Response.ErrorListener {
	public final DepositHistoryActivity activity;

	public DepositHistoryListener(DepositHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response) {
		// The body must be a String, or this cast throws.
		DepositHistoryActivity.onFetchResponse(activity, (String) response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DepositHistoryActivity.onFetchError(activity, error);
	}
}
