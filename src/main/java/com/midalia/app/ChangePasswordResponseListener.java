/*
 * Volley success and error callbacks for ChangePasswordActivity's update request, both forwarded
 * with the activity to static handlers. The success body is cast to String, so the request must
 * deliver a String body.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ChangePasswordResponseListener implements Response.Listener, Response.ErrorListener {
    public final ChangePasswordActivity activity;

    public ChangePasswordResponseListener(ChangePasswordActivity changePasswordActivity) {
        this.activity = changePasswordActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ChangePasswordActivity.handleUpdateError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        ChangePasswordActivity.handleUpdateResponse(this.activity, (String) obj);
    }
}
