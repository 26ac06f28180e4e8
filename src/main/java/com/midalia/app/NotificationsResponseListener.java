/*
 * Forwards the Volley result of NotificationsActivity's notices request: a String body goes to
 * onNoticesLoaded and any failure goes to onNoticesError, each with the activity passed
 * explicitly.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NotificationsResponseListener implements Response.Listener, Response.ErrorListener {
    public final NotificationsActivity activity;

    public NotificationsResponseListener(NotificationsActivity notificationsActivity) {
        this.activity = notificationsActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        NotificationsActivity.onNoticesError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        NotificationsActivity.onNoticesLoaded(this.activity, (String) obj);
    }
}
