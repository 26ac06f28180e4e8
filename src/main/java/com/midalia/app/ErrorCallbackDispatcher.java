package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;

import java.util.concurrent.ScheduledExecutorService;

/**
 * One class implements several unrelated callback interfaces. Each method reads variant by its own
 * numbering, and onFailure ignores it entirely.
 */
public final class ErrorCallbackDispatcher implements OnFailureListener, Response.ErrorListener, q0.A_2, x0.d {
    public final int variant;

    public ErrorCallbackDispatcher(int variant) {
        this.variant = variant;
    }

    /**
     * Variants 18 to 20 return Firebase executors and ignore container. Any value not listed from
     * 18 to 23 reaches TransportRegistrar.a.
     */
    @Override // q0.A_2
    public Object a(L.d container) {
        switch (this.variant) {
            case 18:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 19:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 20:
                return (ScheduledExecutorService) ExecutorsRegistrar.b_2.get();
            case 21:
                x0.l_2 lock = ExecutorsRegistrar.a;
                return y0.j_2.INSTANCE;
            case 22:
                return TransportRegistrar.c(container);
            case 23:
                return TransportRegistrar.b(container);
            default:
                return TransportRegistrar.a(container);
        }
    }

    /**
     * Values 1 to 3 are named. All others, including those used by a(), reach ignoreTimeInfoError.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        switch (this.variant) {
            case 1:
                StarlineActivity.onRatesError(volleyError);
                break;
            case 2:
                WalletManager.onWalletError(volleyError);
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
    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        OTP_Verifay.onSmsConsentFailure(exc);
    }
}
