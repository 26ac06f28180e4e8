package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * One object serves as both the success and error listener. The mode only picks the success
 * handler, and every mode sends errors to onRequestError.
 */
public final class GuessNumberListener implements Response.Listener, Response.ErrorListener {

    public final int mode;
    public final GuessNumberActivity activity;

    public GuessNumberListener(GuessNumberActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        GuessNumberActivity.onRequestError(this.activity, error);
    }

    @Override
    public void onResponse(Object response) {
        switch (this.mode) {
            case 0:
                // Mode 0 goes to the primary handler and any other value to the secondary one. The
                // cast needs a JSON object response.
                GuessNumberActivity.onPrimaryResponse(this.activity, (JSONObject) response);
                return;
            default:
                GuessNumberActivity.onSecondaryResponse(this.activity, (JSONObject) response);
                return;
        }
    }
}
