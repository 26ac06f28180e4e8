/*
 * Relays a Volley login reply to PasswordLoginActivity: the body goes as a String to onLoginLoaded
 * and any failure to onLoginFailed.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PasswordLoginListener implements Response.Listener, Response.ErrorListener {
	public final PasswordLoginActivity activity;

	public PasswordLoginListener(PasswordLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response) {
		// A body that is not a String would throw here.
		PasswordLoginActivity.onLoginLoaded(activity, (String) response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		PasswordLoginActivity.onLoginFailed(activity, error);
	}
}
