/*
 * Sends clicks on the login screen to one of five static Login handlers, picked by the action code
 * each listener is built with; the handler receives the screen and the clicked view.
 */
package com.midalia.app;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final Login login;

    public LoginClickListener(Login login, int action) {
        this.action = action;
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Login.onGetOtpClick(this.login, view);
                return;
            case 1:
                Login.onSignUpClick(this.login, view);
                return;
            case 2:
                Login.onForgetPasswordClick(this.login, view);
                return;
            case 3:
                Login.onCallClick(this.login, view);
                return;
            // Any code outside 0 to 3 reaches this last handler.
            default:
                Login.onWhatsappClick(this.login, view);
                return;
        }
    }
}
