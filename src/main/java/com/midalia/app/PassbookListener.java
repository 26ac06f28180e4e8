/*
 * Forwards a Volley passbook reply to PassbookActivity: the body, cast to String, goes to
 * onHistoryLoaded and any error to onHistoryFailed, both for the activity given at construction.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PassbookListener implements Response.Listener, Response.ErrorListener {
	public final PassbookActivity activity;

	public PassbookListener(PassbookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response) {
		PassbookActivity.onHistoryLoaded(activity, (String) response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		PassbookActivity.onHistoryFailed(activity, error);
	}
}
