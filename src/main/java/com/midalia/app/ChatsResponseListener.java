/*
 * Routes the Volley result of ChatsActivity's request: a String body goes to onAdminDetailResponse
 * and any failure goes to onRequestError, each with the activity passed explicitly.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ChatsResponseListener implements Response.Listener, Response.ErrorListener {
    public final ChatsActivity activity;

    public ChatsResponseListener(ChatsActivity chatsActivity) {
        this.activity = chatsActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ChatsActivity.onRequestError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        ChatsActivity.onAdminDetailResponse(this.activity, (String) obj);
    }
}
