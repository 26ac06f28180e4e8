/*
 * Receives Volley success replies for the Add Fund screen and hands the body to one of two static
 * AddFundActivity handlers, chosen by the action code fixed at construction.
 */
package com.midalia.app;

import com.android.volley.Response;

public final class AddFundResponseListener implements Response.Listener {
    public final int action;
    public final AddFundActivity activity;

    public AddFundResponseListener(AddFundActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        switch (action) {
            case 0:
                // The cast holds only if the request delivers a String body, as a Volley
                // StringRequest does.
                AddFundActivity.onAdminDetailResponse(activity, (String) response);
                return;
            // Every code except 0 is treated as the payment-info reply.
            default:
                AddFundActivity.onPaymentInfoResponse(activity, (String) response);
                return;
        }
    }
}
