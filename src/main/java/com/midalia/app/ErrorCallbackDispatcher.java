package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * One class implements two unrelated callback interfaces. onErrorResponse reads variant, and
 * onFailure ignores it entirely.
 */
public final class ErrorCallbackDispatcher implements OnFailureListener, Response.ErrorListener {
    public final int variant;

    public ErrorCallbackDispatcher(int variant) {
        this.variant = variant;
    }

    /**
     * Values 1 to 3 are named. All others reach ignoreTimeInfoError.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        switch (this.variant) {
            case 1:
                StarlineActivity.onRatesError(volleyError);
                break;
            case 2:
                WalletManager.onBalanceError(volleyError);
                break;
            case 3:
                WithdrawFundActivity.ignoreLimitsError(volleyError);
                break;
            default:
                WithdrawFundActivity.ignoreTimeInfoError(volleyError);
                break;
        }
    }

    /**
     * Every instance routes here, whatever its variant.
     */
    @Override
    public void onFailure(Exception exc) {
        OTP_Verifay.onSmsConsentFailure(exc);
    }
}
