/*
 * Serves as both the success and error callback for a Login request: a successful body is cast to
 * String and passed to handleAdminDetail, while a failure goes to onOtpError with the Volley
 * error.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LoginResponseListener implements Response.Listener, Response.ErrorListener {
    public final Login login;

    public LoginResponseListener(Login login) {
        this.login = login;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Login.onOtpError(this.login, error);
    }

    @Override
    public void onResponse(Object response) {
        Login.handleAdminDetail(this.login, (String) response);
    }
}
