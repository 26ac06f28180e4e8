/*
 * Acts as both the success and the error callback of a Volley request made for
 * GuessNumberActivity, handing each result to one of that activity's static handlers. Errors
 * always go to onLoadError, while successful replies go to one of two handlers picked by the mode
 * fixed at construction.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GuessNumberListener implements Response.Listener, Response.ErrorListener {

    public final int mode;
    public final GuessNumberActivity activity;

    public GuessNumberListener(GuessNumberActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are reported the same way whatever the mode, so one instance can be passed as
        // both listeners of a request.
        GuessNumberActivity.onLoadError(this.activity, error);
    }

    @Override
    public void onResponse(Object response) {
        switch (this.mode) {
            case 0:
                // Mode 0 is the markets reply and any other value the guess reply. The
                // cast needs a JSON object response.
                GuessNumberActivity.onMarketsLoaded(this.activity, (JSONObject) response);
                return;
            default:
                GuessNumberActivity.onGuessReceived(this.activity, (JSONObject) response);
                return;
        }
    }
}
