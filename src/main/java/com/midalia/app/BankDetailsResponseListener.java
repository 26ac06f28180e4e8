/*
 * Receives Volley results for BankDetailsActivity. On success, variant 0 goes to
 * handleExistingDetails, 1 to onSaveResponse, and any other value to onIfscLookupResponse. Errors
 * use a different split, so read both switches together when adding a variant.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class BankDetailsResponseListener implements Response.Listener, Response.ErrorListener {
    public final int variant;

    public final BankDetailsActivity activity;

    public BankDetailsResponseListener(BankDetailsActivity bankDetailsActivity, int variant) {
        this.variant = variant;
        this.activity = bankDetailsActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Only variant 2 reaches onSaveError. Variants 0 and 1, and every other value, reach
        // onIfscLookupError.
        switch (this.variant) {
            case 2:
                BankDetailsActivity.onSaveError(this.activity, volleyError);
                break;
            default:
                BankDetailsActivity.onIfscLookupError(this.activity, volleyError);
                break;
        }
    }

    @Override
    public void onResponse(Object obj) {
        switch (this.variant) {
            case 0:
                BankDetailsActivity.handleExistingDetails(this.activity, (String) obj);
                break;
            case 1:
                BankDetailsActivity.onSaveResponse(this.activity, (String) obj);
                break;
            default:
                BankDetailsActivity.onIfscLookupResponse(this.activity, (String) obj);
                break;
        }
    }
}
